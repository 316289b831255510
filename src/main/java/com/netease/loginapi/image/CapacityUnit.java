/*
 * Converts a float capacity between megabytes, kilobytes and bytes in steps of 1024. The base
 * methods return the value unchanged, or rounded for bytes, and each constant overrides the
 * conversions that leave its own unit. Example: MB.toByte(1) is 1 * 1024 * 1024 = 1,048,576.
 */
package com.netease.loginapi.image;

public enum CapacityUnit {
	MB {
		@Override
		public float toMB(float capacity) {
			return super.toMB(capacity);
		}

		@Override
		public long toByte(float capacity) {
			return (long) ((double) toKB(capacity) * 1024.0);
		}

		@Override
		public float toKB(float capacity) {
			return capacity * 1024.0F;
		}
	},
	KB {
		@Override
		public float toMB(float capacity) {
			return toKB(capacity) / 1024.0F;
		}

		@Override
		public float toKB(float capacity) {
			return super.toKB(capacity);
		}

		@Override
		public long toByte(float capacity) {
			return (long) ((double) toKB(capacity) * 1024.0);
		}
	},
	BYTE {
		@Override
		public float toMB(float capacity) {
			return toKB(capacity) / 1024.0F;
		}

		@Override
		public float toKB(float capacity) {
			// The cast to long drops any fractional byte before dividing, so BYTE.toMB(1048576.9f)
			// comes out as 1.
			return toByte((long)capacity) / 1024.0F;
		}

		@Override
		public long toByte(float capacity) {
			return super.toByte(capacity);
		}
	};

	public float toKB(float capacity) {
		return capacity;
	}
	
	public float toMB(float capacity) {
		return capacity;
	}
	
	public long toByte(float capacity) {
		return Math.round((double) capacity);
	}
}
