/*
 * Converts float quantities between gigabytes, megabytes, kilobytes and bytes using factors of
 * 1024. For each constant's own unit, the base method is used: it returns the quantity unchanged,
 * or rounds it for bytes. Other units are reached by multiplying or dividing by 1024 one step at a
 * time.
 */
package ray.toolkit.pocketx.tool;

public enum CapacityUnit {
  /**
   * Gigabyte(1024MB)
   */
  GB {
    public float toMB (float gb) {
      // toGB leaves the value unchanged here, so 2 GB gives 2048 MB.
      return toGB (gb) * 1024f;
    }

    public float toKB (float gb) {
      return toMB (gb) * 1024f;
    }

    public long toByte (float gb) {
      // The cast truncates instead of rounding: 1.5 GB gives 1.5*1024*1024*1024 = 1610612736
      // bytes.
      return (long) (toKB (gb) * 1024.0);
    }

    public float toGB (float gb) {
      return super.toGB (gb);
    }
  },
  /**
   * Megabyte(1024KB)
   */
  MB {
    public float toMB (float mb) {
      return super.toMB (mb);
    }

    public float toKB (float mb) {
      return toMB (mb) * 1024f;
    }

    public long toByte (float mb) {
      return (long) (toKB (mb) * 1024.0);
    }

    public float toGB (float mb) {
      return toMB (mb) / 1024f;
    }
  },
  /**
   * KiloByte(1024Byte)
   */
  KB {
    @Override
    public float toKB (float kb) {
      return super.toKB (kb);
    }

    @Override
    public float toMB (float kb) {
      // One division per step: 512 KB gives 0.5 MB.
      return toKB (kb) / 1024f;
    }

    @Override
    public long toByte (float kb) {
      return (long) (toKB (kb) * 1024.0);
    }

    @Override
    public float toGB (float kb) {
      return toMB (kb) / 1024f;
    }
  },
  /**
   * Byte(smallest unit)
   */
  BYTE {
    public long toByte (float b) {
      return super.toByte (b);
    }

    public float toKB (float b) {
      // b is cast to long before toByte, so fractional bytes are dropped: 1536.9 becomes 1536,
      // which gives 1.5 KB.
      return toByte ((long) b) / 1024f;
    }

    public float toMB (float b) {
      return toKB (b) / 1024f;
    }

    public float toGB (float b) {
      return toMB (b) / 1024f;
    }
  };

  /**
   * The quantity is widened to double so Math.round returns a long. Halves round up,
   * so 2.5 gives 3.
   */
  public long toByte (float quantity) {
    return Math.round ((double) quantity);
  }

  public float toKB (float quantity) {
    return quantity;
  }

  public float toMB (float quantity) {
    return quantity;
  }

  public float toGB (float quantity) {
    return quantity;
  }
}
