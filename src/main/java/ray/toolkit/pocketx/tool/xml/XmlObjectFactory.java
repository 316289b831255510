/*
 * Builds an object graph from an XML document by reflection. toObject parses the stream with
 * XmlParser, builds the root object with nodeToObject, then traversalNodes walks the child
 * elements recursively. Each child element is matched to a field of its parent by its "field"
 * attribute or its tag name. Children of a List or array field become items of the field's generic
 * element type, and children of a Map field become key/value entries. Leaf types are parsed from
 * text by stringToObject, and each element's attributes set the same-named fields of the object
 * built for it.
 */
package ray.toolkit.pocketx.tool.xml;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlObjectFactory {
	//给xml标签指定对应字段名的属性名字
	private final static String ATTR_FIELD_NAME = "field";
	//基本类型和对象的对应,就是个int和Integer这种互相转
	private static HashMap<Class<?>, Class<?>> sBaseTypeReference;
	//装箱和解箱的基本数据类型
	private static List<Class<?>> sBaseType = new ArrayList<>();
	static{
		// Maps only int, float, boolean, long and double to their wrappers. stringToObject needs
		// this because primitive classes have no valueOf method to call.
		sBaseTypeReference = new HashMap<>();
		//记录基本类型到对象的映射
		sBaseTypeReference.put(int.class, Integer.class);
		sBaseTypeReference.put(float.class, Float.class);
		sBaseTypeReference.put(boolean.class, Boolean.class);
		sBaseTypeReference.put(long.class, Long.class);
		sBaseTypeReference.put(double.class, Double.class);
		
		//记录基本类型的集合
		sBaseType.add(String.class);
		// These are leaf types, in primitive and boxed forms. Their values are parsed from text
		// rather than constructed.
		sBaseType.add(int.class);
		sBaseType.add(float.class);
		sBaseType.add(boolean.class);
		sBaseType.add(long.class);
		sBaseType.add(double.class);
		sBaseType.add(Integer.class);
		sBaseType.add(Float.class);
		sBaseType.add(Boolean.class);
		sBaseType.add(Long.class);
		sBaseType.add(Double.class);
	}
	
	//节点识别别名
	private HashMap<String, Class<?>> mStrTypeReference;
	
	{//记录一些别名
		mStrTypeReference = new HashMap<>();
		mStrTypeReference.put("string", String.class);
		mStrTypeReference.put("int", Integer.class);
		mStrTypeReference.put("float", Float.class);
		mStrTypeReference.put("boolean", Boolean.class);
		mStrTypeReference.put("long", Long.class);
		mStrTypeReference.put("double", Double.class);
	}
	//获取节点里面所包含的子节点个数
	private int getElementNodeCount(Element element) {
		// Only element children count; text, whitespace and comment nodes are ignored. So <a> <x/>
		// <y/> </a> gives 2, and an array built from it gets one slot per child tag.
		int count = 0;
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			//节点本身是xml的一个元素,节点的类型是标签元素
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				count++;
			}
		}
		return count;
	}
	//当前标签本身如果有特定的filed属性则用这个指定的属性值,
	//不然就是用标签本身的名子
	private String getFieldName(Element element){
		String fieldName = element.getAttribute(ATTR_FIELD_NAME);
		if (fieldName == null||fieldName.trim().length() == 0) {
			fieldName = element.getNodeName();
		}
		return fieldName;
	}
	//判断该类是否为List或map的子类
	public static boolean isListOrMap(Class<?> cla){
		return cla != null && (List.class.isAssignableFrom(cla) || Map.class.isAssignableFrom(cla));
	}
	
	//返回一个node的对象,obj 为父字段的对象,如果父字段对象为null,直接生成一个对象
	private Object nodeToObject(Class<?> cla,Object obj,Field field,Element element)throws Exception{
		// With a parent object and a leaf type, the text is parsed straight into the field and
		// read back, so a primitive comes back boxed. A non-leaf field that already holds a value,
		// such as an initialized list, is reused and filled rather than replaced.
		Object fieldObj = null;
		if (obj != null && field != null) {
			if (sBaseType.contains(cla)) {
				//可以直接设置值的属性,先设置属性的值，再将属性的值重新获取过来
				field.set(obj, stringToObject(cla, element.getTextContent()));
				return field.get(obj);
			}
			//list,map,array对象是预先生成的
			fieldObj = field.get(obj);
		}
		// This is reached without a parent field, as for list or array items and the root. A leaf
		// value there is simply parsed from the text.
		if (cla != null && sBaseType.contains(cla)) {
			return stringToObject(cla, element.getTextContent());
		}
		//经过上面一系列仍为空，说明属性还没有初始化
		if (fieldObj == null) {
			fieldObj = RefrectUtils.constructObj(cla, resolveConstructParams(field, element));
		}
		//null 说明为不能转换的字面量
		if (fieldObj != null) {
			//如果可以是obj，除了基本类型，其他的都要读取它的属性为它赋值
			setAttrsFields(fieldObj, element);
		}
		return fieldObj;
		
	}
	//返回一个key ,value，一般是map用
	public static Object[] nodeToSimpleMapKeyValue(Class<?>[] clas, Element element)throws Exception{
		// Both the key and value classes must be leaf types. For example, with Map<Integer,
		// String>, <e key="3">seven</e> gives {3, "seven"}. Any other shape of clas returns null,
		// and no entry is added.
		if (clas != null && clas.length == 2) {
			for (Class<?> cla : clas) {
				if (false == sBaseType.contains(cla)) {
					throw new UnsupportedOperationException("Map's generic types must be base type");
				}
			}
			//不然就是key和value类型都是基本类型
			Object[] objs = new Object[2];
			Object key = element.getAttribute("key");
			Object value = element.getTextContent();
			objs[0] = stringToObject(clas[0],(String) key);
			objs[1] = stringToObject(clas[1],(String) value);
			return objs;
		}
		return null;
	}
	
	private Object[] resolveConstructParams(Field field, Element element){
		// Only an array field gets a constructor argument, its element child count. Everything
		// else returns null, so constructObj takes its no-argument path.
		if (field != null && element != null && field.getType().isArray()) {
			int nodeCount = getElementNodeCount(element);
			return new Object[]{nodeCount};
		}
		return null;
	}
	//为对象填充xml属性对应的字段，因为obj本身生成的时候，还不能填充它的属性
	private void setAttrsFields(Object obj,Element element)throws Exception{
		// Attributes with no matching field are ignored. A matched attribute is converted to the
		// field's declared type, and superclass fields are searched too.
		NamedNodeMap attrs = element.getAttributes();
		Class<?> cla = obj.getClass();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node attr = attrs.item(i);
			Field field = RefrectUtils.findField(attr.getNodeName(), cla);
			if (field != null) {
				field.set(obj, stringToObject(field.getType(), attr.getNodeValue()));
			}
		}
	}
	
	public static Object stringToObject(Class<?> cla, String data){
		// A primitive class is swapped for its wrapper. Then the public static valueOf(String), or
		// else parse plus the simple name, is invoked. For example, int with "42" calls
		// Integer.valueOf and gives 42. A parse failure is printed and yields null. A null or
		// String class returns the text unchanged.
		if (cla == null) {
			return data;
		}
		if (String.class.isAssignableFrom(cla)) {
			return data;
		}
		//是否是基本类型的对象
		Class<?> claObj = sBaseTypeReference.get(cla);
		if (claObj != null) {
			cla = claObj;
		}
		try {
			Method method = null;
			try {
				method = cla.getMethod("valueOf", String.class);
			} catch (Exception e) {
				System.out.println(e);
			}		
			if (method == null) {
				method = cla.getMethod("parse"+cla.getSimpleName(), String.class);
			}
			//是否是静态方法
			if(Modifier.isStatic(method.getModifiers())){
				return method.invoke(null, data); 
			}
			return null;
		} catch (Exception e) {
		}
		System.out.println(data + "无法转换至" + cla.getSimpleName()+"类型");
		return null;
	}
	/*辅助输出调试*/
	void print(Object obj){
		System.out.println(obj);
	}
	/*设置属性到一个对象身上*/
	boolean setFieldToObject(Object obj, Object val, Element element)throws Exception{
		// Resolves the field name the same way child elements are mapped. Returns false when the
		// object has no such field.
		String fieldName = getFieldName(element);
		Field field = RefrectUtils.findField(fieldName, obj.getClass());
		if (field == null) {
			return false;
		}
		field.set(obj, val);
		return true;
	}
	//这里是将整个节点进行遍历,对于arrayList这样的对象,子类有几个就是几个,
	//这尼玛就尴尬了.把它当做普通的属性对象，除去特定字段外，其他都要看成
	//具有相同类型的元素。
	private void traversalNodes(Field dataField, Object dataObj, Element nodeList)throws Exception{
		// dataObj was built for nodeList, and dataField is the field holding it, null at the root.
		// Each child is typed from dataObj: a plain object uses the field the child names, a Map
		// uses dataField's two type arguments, and a List or array uses dataField's element type.
		if (nodeList.hasChildNodes()) {
			NodeList ns = nodeList.getChildNodes();
			//NodeList是数组元素是否要顺序由子类配合了
			int arrayIndexC = 0;
			for (int i = 0; i < ns.getLength(); i++) {
				Node node = ns.item(i);
				//为元素(标签)节点
				if (node.getNodeType()== Node.ELEMENT_NODE) {
					Element element = (Element) node;
					Class<?> cla = null;
					Class<?>[] clas =null;
					Field field = null;
					//如果是null则还没对数据进行判断
ary:	    	if (dataObj != null) 
					{
						//非list和array
						if (!(List.class.isAssignableFrom(dataObj.getClass())||dataObj.getClass().isArray())) 
						{	
							//map特殊处理
							if (Map.class.isAssignableFrom(dataObj.getClass())) {
								clas = RefrectUtils.resolveMapTypes(dataField);
							}
							//非map的属性
							else	
							{
								String fieldName = getFieldName(element);
								field = RefrectUtils.findField(fieldName, dataObj.getClass());
								if (field == null) {
									break ary;//通过父元素找不到对应的字段,说明他的子元素更找不到，就不用向下查询了
								}
								cla = field.getType();//其他就是属于一个对象,里面是由属性值得
							}
						}
						else							//是list或数组
						{
							cla = RefrectUtils.resolveListOrArrayType(dataField);
						}
					}
					//如果cla还是null,则类型还没确定或不知道
					Object obj = null;
					Object[] objs = null;
					// A child whose type stays unknown (a missing field, a wildcard or a nested
					// generic) is skipped along with its whole subtree.
					if (cla != null || clas != null) 
					{
						// dataObj is not null here, because a type is only found when dataObj is
						// set. Map entries are not recursed into.
						if (Map.class.isAssignableFrom(dataObj.getClass())) 
						{
							objs = nodeToSimpleMapKeyValue(clas,element);
							if (objs != null) {
								((Map)dataObj).put(objs[0], objs[1]);
							}
						}
						else							
						{							//非Map	
							obj = nodeToObject(cla, dataObj, field, element);
							if (obj != null && dataObj != null) 
							{
								if (List.class.isAssignableFrom(dataObj.getClass())) 
								{
									((List) dataObj).add(obj);
								}
								else if (dataObj.getClass().isArray()) 
								{
									Array.set(dataObj, arrayIndexC, obj);
								}
								else	
								{//仅仅是对象的属性
									// Leaf fields were already set in nodeToObject, and reused
									// objects were filled in place, so only a newly built object
									// is attached here.
									if (field != null && field.get(dataObj) == null) {
										field.set(dataObj, obj);
									}
								}
							}
							traversalNodes(field, obj, element);
							arrayIndexC++;
						}
					}
				}
			}
		}
	}
	/**
	 * The root element's tag name is not checked against cla. Any exception is printed and null is
	 * returned.
	 */
	public <T> T toObject(InputStream in, Class<T> cla){
		try {
			Element rootElement = new XmlParser(in).getRootElement();
			Object res = nodeToObject(cla, null, null, rootElement);
			if (res != null) {
				traversalNodes(null, res, rootElement);
			}
			return (T) res;
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}
}
