/*
 * Runtime-retained annotation holding one int level; its constants rank levels from V at 10 down
 * to OFF at 0.
 */
package ray.toolkit.pocketx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 输出级别
 */
@Retention (RetentionPolicy.RUNTIME)
public @interface XLogout {
  int V = 10;
  int D = 0x05;
  int I = 0x04;
  int W = 0x03;
  int E = 0x02;
  int F = 0x01;
  int OFF = 0x00;

  int value ();
}
