/*
 * Converts a float amount from the constant's unit into bytes, kilobytes or megabytes using
 * factors of 1024. Each constant overrides the base methods; the base toByte only rounds, and the
 * other base methods return their input.
 */
package com.netease.am.image;

public enum CapacityUnit{
	
	MB{
		
		@Override
		public long toByte(float MB){
			// For example, MB.toByte(10) is 10*1024*1024 = 10,485,760 bytes; the cast to long
			// drops any fraction.
			return (long) (toKB(MB) * 1024.0);
		}
		
		@Override
		public float toMB(float MB){
			return super.toMB(MB);
		}
		
		@Override
		public float toKB(float MB){
			return MB * 1024;
		}
	},
	
	KB{		
		
		@Override
		public long toByte(float KB){
			return (long) (toKB(KB) * 1024.0);
		}
		
		@Override
		public float toKB(float KB){
			return super.toKB(KB);
		}
		
		@Override
		public float toMB(float KB){
			return toKB(KB) / 1024;
		}
		
		
	},	
	
	BYTE{
		
		@Override
		public long toByte(float Byte){
			return super.toByte(Byte);
		}
		
		@Override
		public float toKB(float Byte){
			// The cast to long drops fractional bytes before dividing; for example, 1536.7 becomes
			// 1536, giving 1.5 KB.
			return toByte((long)Byte) / 1024.0F;
		}
		
		@Override
		public float toMB(float Byte){
			return toKB(Byte) / 1024;
		}
	};
	
	
	public long toByte(float v){
		// Math.round rounds to the nearest whole number, with halves going up, so 2.5 becomes 3.
		return Math.round((double) v);
	}
	
	public float toKB(float v){
		return v;
	}
	
	public float toMB(float v){
		return v;
	}
}
