/*
 * Reflection helpers for the XML object factory. constructObj creates instances: a default
 * collection for a List or Map interface, a sized array, or an object built through a constructor.
 * findField looks up a named field through the class hierarchy and opens it for access. The
 * resolve methods read a field's declared generic arguments to decide what element, key and value
 * classes a collection should hold. Most failures are swallowed and come back as null.
 */
package ray.toolkit.pocketx.tool.xml;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefrectUtils {
	/**
	 * A List or Map interface gets an ArrayList or HashMap. A concrete List or Map class falls
	 * through to the constructor path below. Any exception is printed and null is returned.
	 */
	public static Object constructObj(Class<?> type, Object... args){
		try {
			if (List.class.isAssignableFrom(type)) {
				if (type.isInterface()) {
					return new ArrayList<Object>();
				}
			}else if (Map.class.isAssignableFrom(type)) {
				if (type.isInterface()) {
					return new HashMap<Object, Object>();
				}
			}
			else if (type.isArray()) {
				// The array length comes from args[0], which must be an Integer. With no args the
				// array has length 0.
				int len =0;
				if (args != null && args.length != 0) {
					len = (Integer)args[0];
				}
				return Array.newInstance(type.getComponentType(), len);
			}else if (type.isInterface()) {
				return null;
			}
			if (args != null && args.length != 0) {
				// getConstructor needs a public constructor whose parameter types equal the
				// runtime classes of args exactly.
				Class<?>[] argsClass = new Class<?>[args.length];
				for (int i = 0; i < argsClass.length; i++) {
					argsClass[i] = args[i].getClass();
				}
				return type.getConstructor(argsClass).newInstance(args);
			}else {
				try {
					return type.newInstance();
				} catch (Exception e) {
					 // When the no-argument path fails, the first public constructor is called
					 // with every argument null.
					 Constructor<?>[] cons = type.getConstructors();
					 if (cons != null && cons.length > 0) {
						 Constructor<?> con = cons[0];
						 return con.newInstance(new Object[con.getParameterTypes() == null? 0: con.getParameterTypes().length]);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}
	
	/**
	 * Copies only when both objects have exactly the same class. It walks up to Object, copying
	 * every declared instance field. The first field that cannot be set ends the copy quietly, keeping the
	 * fields already copied.
	 */
	public static void copyObj(Object obj, Object destObj){
		if (obj.getClass().equals(destObj.getClass())) {
			Class<?> cla = obj.getClass();
			try {
			while (!Object.class.equals(cla)) {
				for (Field field : cla.getDeclaredFields()) {
					// Static fields belong to the class, not the instance, so they are not copied.
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					// This copies the reference, so both objects then share any mutable field
					// value.
					field.set(destObj, field.get(obj));
				}
				cla = cla.getSuperclass();
			}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The search starts at type and goes upward, stopping before Object, so the nearest
	 * declaration wins when a subclass hides a superclass field. A null or blank name, or a null
	 * type, gives null.
	 */
	public static Field findField(String name, Class<?> type){
		try {
			if (name == null || name.trim().length() == 0|| type == null) {
				return null;
			}
			Field field = null;
			Class<?> cla = type;
			while (field == null && !Object.class.equals(cla)) {
				try{field = cla.getDeclaredField(name);}catch (Exception e) {}
				cla = cla.getSuperclass();
				if (field != null) {
					field.setAccessible(true);
				}
			}
			return field;
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Reads the type arguments through ParameterizedType, or else from private fields of known
	 * runtime implementations matched by class name. Returns null for a non-generic field.
	 */
	public static Type[] getGenericArgsTypes(Field field) throws Exception{
		Type type = field.getGenericType();
		if (type instanceof ParameterizedType) {
			return ((ParameterizedType) type).getActualTypeArguments();
		}
		if (type.getClass().getSimpleName().equals("ParameterizedTypeImpl")) {
			Field typesFeild = findField("actualTypeArguments",type.getClass());
			if (typesFeild != null) {
				typesFeild.setAccessible(true);
				Type[] types = (Type[])typesFeild.get(type);
				return types;
			}
		}else if (type.getClass().getName().equals("org.apache.harmony.luni.lang.reflect.ImplForType")) {
			Field typeImplForTypeArgsField = findField("args",field.getGenericType().getClass());
			Object typeImplForType = typeImplForTypeArgsField.get(type);
			if (typeImplForType != null) {
				Field typeImplForTyperesolvedTypesField = findField("resolvedTypes", typeImplForType.getClass());
				Type[] types = (Type[])typeImplForTyperesolvedTypesField.get(typeImplForType);
				return types;
			}
		}
		return null;
	}
	
	/**
	 * Picks the element class of an array or collection field. For example, String[] gives String,
	 * List<Integer> gives Integer, and List<?> or List<List<String>> gives null. A raw List, with
	 * no type arguments, gives String.
	 */
	public static Class<?> resolveListOrArrayType(Field field) throws Exception{
		if (field.getType().isArray()) {
			return field.getType().getComponentType();
		}
		Type[] types = getGenericArgsTypes(field);
		if (types != null && types.length == 1) {
			if (!WildcardType.class.isAssignableFrom(types[0].getClass()) &&
					types[0] instanceof Class<?>) {
				return (Class<?>) types[0];
			}
			return null;
		}
		return String.class;//不能一点都不写,默认为string
	}
	
	/**
	 * Gives the key and value classes for a field declared with exactly two type arguments, so
	 * Map<String, Integer> gives {String, Integer}. A raw Map, or a wildcard or parameterized key,
	 * gives null.
	 */
	public static Class<?>[] resolveMapTypes(Field field)throws Exception{
		Type[] ts = getGenericArgsTypes(field);
		if (ts != null && ts.length == 2 && ts.length > 0) {
			if (WildcardType.class.isAssignableFrom(ts[0].getClass()) || !(ts[0] instanceof Class<?>)) {
				return null;
			}else{
				return new Class<?>[]{(Class<?>)ts[0],(Class<?>)ts[1]};
			}
		}
		return null;
	}
}
