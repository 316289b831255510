package ray.toolkit.pocketx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * view class name made into the value of view variable name, just like Butterknife
 * 视图类名就是视图变量名（无需$.)
 */
@Target ({ElementType.FIELD})
@Retention (RetentionPolicy.RUNTIME)
public @interface ViewAttrs {
  // integer value
  int value () default -1;

  // string value
  String variable () default "";

  // Retained at runtime, so these attributes can be read from fields by reflection; -1 and the
  // empty string are only defaults.
  boolean withTag () default false;

  String[] listeners () default {// 需要设置的监听器列表
  };

  String listenerName () default "";// 视图监听器变量名
}
