/*
 * Converts between XML and trees of LCCObject, guided by key objects that describe the property
 * names and types found in each namespace. readObject finds the root element's type among the keys
 * for its namespace and creates it by reflection. readProperties then fills it recursively,
 * converting attribute and text values to Integer, Long, Double, Boolean or Date. Elements with a
 * "ref" attribute receive copies of the properties of the object that declared the matching
 * "refId", either at once or after the whole tree has been read. writeObject goes the other way,
 * choosing attributes, child elements and text from flag bits in each property's PropertyInfo. The
 * reference tables are reset by every readObject call, so they hold the state of one read at a
 * time.
 */
package com.bridato.serialization;

import com.bridato.kobjects.isodate.IsoDate;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.Log;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DataModelSerializer {
	/**
	 * Maps a namespace to one key LCCObject or, once a second key shares that namespace, to a
	 * Vector of keys; code that reads this table has to accept both shapes.
	 */
	private Hashtable objectsByNamespace = new Hashtable();
	/**
	 * Maps a converted refId attribute value to the object that declared it; a new table is
	 * created by each readObject call.
	 */
	private Hashtable objectsByRefId = new Hashtable();
	/**
	 * Objects whose "ref" named a refId not seen yet; stays null until the first readObject call.
	 */
	private Vector pendingRefs;
	private Log log;
	
	/**
	 * The first key for a namespace is stored directly and the second turns the entry into a
	 * Vector. Example: keys A(ns1), B(ns1) and C(ns2) give ns1 -> [A, B] and ns2 -> C.
	 */
	public DataModelSerializer(LCCObject[] keys, Log log) {
		this.log = log;
		for (int i = 0; i < keys.length; i++) {
			String namespace = keys[i].getNamespace();
			if (!objectsByNamespace.containsKey(namespace)) {
				objectsByNamespace.put(namespace, keys[i]);
			} else {
				Object value = objectsByNamespace.get(namespace);
				Vector v;
				if (value instanceof Vector) { 
					v = (Vector) value;
				} else {
					v = new Vector();
					v.addElement(value);
					objectsByNamespace.put(namespace, v);
				}
				v.addElement(keys[i]);
			}
		}
	}

	/**
	 * Expects the parser on the start tag of the element to read. If no key declares a type for
	 * name, a bare LCCObject is returned and the parser is not advanced.
	 */
	public final Object readObject( XmlPullParser parser, Object expectedType, String namespace, String name, String defaultNamespace) throws IOException, XmlPullParserException {
		// Fresh tables stop refIds from an earlier document from resolving references in this one.
		objectsByRefId = new Hashtable();
		pendingRefs = new Vector();
		
		PropertyInfo propInfo = new PropertyInfo();
		propInfo.name = name;
		
		if (namespace == null || namespace.length() == 0) {
			namespace = defaultNamespace;
		}

		Object refTable = objectsByNamespace.get(namespace);
		if (refTable instanceof Vector) {
			Vector v = (Vector) refTable;
			int max = v.size();
			for (int i = 0; i < max; i++) {
				LCCObject refObject = (LCCObject) v.elementAt(i);
				if (refObject != null) {
					refObject.getPropertyInfo(name, propInfo);
					if (propInfo.type != null) {
						break;
					}
				}
			}
		} else {
			LCCObject refObject = (LCCObject) objectsByNamespace.get(namespace);
			if (refObject != null) {
				refObject.getPropertyInfo(name, propInfo);
			}
		}
		
		String className = propInfo.type;
		// elementType takes precedence over type, so a collection-typed property yields an
		// instance of its element class.
		if (propInfo.elementType != null) {
			className = propInfo.elementType;
		}

		LCCObject obj;
		if (className == null) {
			obj = new LCCObject();
		} else {
			Object o;
			try {
				// The class needs an accessible no-argument constructor; each reflection failure
				// is logged and rethrown as an IOException.
				o = Class.forName(className).newInstance();
			} catch (ClassNotFoundException e) {
				log.logError("DataModelSerializer",e.getMessage(), e);
				throw new IOException("Could not find class " + className);
			} catch (InstantiationException e) {
				log.logError("DataModelSerializer",e.getMessage(), e);
				throw new IOException("Could not instantiate " + className);
			} catch (IllegalAccessException e) {
				log.logError("DataModelSerializer",e.getMessage(), e);
				throw new IOException("IllegalAccessException instantiating " + className);
			}
			if (o instanceof LCCObject) {
				obj = (LCCObject) o;
				readProperties(parser, obj);
				// Pending references are resolved only after the whole tree is read, so a ref may
				// appear before the refId it names.
				resolvePendingRefs();
			} else {
				throw new IOException("Unknown object type: " + o.getClass().getName() + " - " + name +" "+ "("+namespace+")");
			}
		}
		return obj;
	}
	
	/**
	 * Each queued object is looked up by the refId stored on it; objects whose refId never
	 * appeared keep only that refId property.
	 */
	private void resolvePendingRefs() {
		for (int i = 0; i < pendingRefs.size(); i++) {
			LCCObject obj = (LCCObject) pendingRefs.elementAt(i);
			if (objectsByRefId.get(obj.getProperty("refId")) != null) {
				copyProperties((LCCObject) objectsByRefId.get(obj.getProperty("refId")), obj);
			}
		}
	}

	/**
	 * Consumes the element from its current start tag up to the matching end tag: attributes
	 * first, then optional direct text, then child elements.
	 */
	private void readProperties(XmlPullParser parser, LCCObject obj) throws IOException, XmlPullParserException {
		int eventType;
		String endTag = parser.getName();

		int max = parser.getAttributeCount();
		for (int i = 0; i < max; i++) {
			String name = parser.getAttributeName(i);
			String val = parser.getAttributeValue(i);
			PropertyInfo propInfo = new PropertyInfo();
			// An IndexOutOfBoundsException from the lookup is logged and ignored; propInfo then
			// stays empty and the value is kept as a String.
			try {
				obj.getPropertyInfo(name, propInfo);
			} catch (IndexOutOfBoundsException e) {
				log.logError("DataModelSerializer",e.getMessage(), e);
			}
			Object value;
			// Example: attribute count="5" whose property type is java.lang.Integer becomes
			// Integer 5; a type not listed here leaves the raw String.
			if ("java.util.Date".equals(propInfo.type)) {
				value = IsoDate.stringToDate(val.toString(), 3);
			} else {
				if (propInfo.type == "java.lang.Boolean") {
					value = new Boolean("true".equalsIgnoreCase(val.toString()));
				} else {
					if (propInfo.type == "java.lang.Integer") {
						value = new Integer(Integer.parseInt(val.toString()));
					} else {
						if (propInfo.type == "java.lang.Long") {
							value = new Long(Long.parseLong(val.toString()));
						} else {
							if (propInfo.type == "java.lang.Double") {
								value = new Double(Double.parseDouble(val.toString()));
							} else {
								value = val;
							}
						}
					}
				} 
			}
			// The refId is registered under its converted value, so a later ref resolves only if
			// its own converted value equals it.
			if ("refId".equals(name)) {
				objectsByRefId.put(value, obj);
			}
			// A ref whose target is known copies that target's properties now; otherwise the id is
			// stored as refId and the object is queued. The "ref" attribute itself is never stored
			// as a property.
			if ("ref".equals(name)) {
				if (objectsByRefId.get(value) == null) {
					obj.setProperty("refId", value);
					pendingRefs.addElement(obj);
				} else {
					copyProperties((LCCObject) objectsByRefId.get(value), obj);				
				}
			} else {
				obj.setProperty(name, value);				
			}
		}

		// One step past the start tag: a TEXT event means the element has direct text, which is
		// kept in the elementText property.
		eventType = parser.next();
		//If there are no child elements, but there is text, title node for example.
		if (eventType == XmlPullParser.TEXT) {
			//get the info of the text property
			PropertyInfo propInfo = new PropertyInfo();
			obj.getPropertyInfo("elementText", propInfo);
			String val = parser.getText().trim();
			Object value;
			// Whitespace-only text is dropped and elementText stays unset.
			if (val.toString().length() >0) {
				if (propInfo.type == "java.util.Date") {
					value = IsoDate.stringToDate(val.toString(), 3);
				} else {
					if (propInfo.type == "java.lang.Boolean") {
						value = new Boolean("true".equalsIgnoreCase(val.toString()));
					} else {
						if (propInfo.type == "java.lang.Integer") {
							value = new Integer(Integer.parseInt(val.toString()));
						} else {
							if (propInfo.type == "java.lang.Long") {
								value = new Long(Long.parseLong(val.toString()));
							} else {
								if (propInfo.type == "java.lang.Double") {
									value = new Double(
											Double.parseDouble(val.toString()));
								} else {
									value = val;
								}
							}
						}
					} 
				}
				obj.setProperty("elementText", value);
			}
			// nextTag skips whitespace to the next start or end tag, leaving the loop below on a
			// tag event.
			eventType = parser.nextTag();
		}
		// Stops at the end tag whose name matches this element's start tag, or at the end of the
		// document.
		while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && endTag.equals(parser.getName()))) {
			String category = parser.getNamespace();
			String propertyName = parser.getName();
			// XmlPullParser returns a null namespace for events other than start and end tags, so
			// those events are stepped over here.
			if (category == null) {
				eventType = parser.next();
				continue;
			}
			PropertyInfo propInfo = new PropertyInfo();
			obj.getPropertyInfo(propertyName, propInfo);

			// A Vector property is read one element at a time using its elementType; each
			// occurrence is passed to setProperty separately.
			if (propInfo.type == "java.util.Vector") {
				PropertyInfo elementInfo = new PropertyInfo();
				elementInfo.name = propertyName;
				elementInfo.namespace = category;
				propInfo.type = propInfo.elementType;
			}

			if ("java.lang.Object".equals(propInfo.type) || "com.bridato.lcc.sng.model.Refs".equals(propInfo.type)) {
				PropertyInfo lookupInfo = new PropertyInfo();
				obj.getPropertyInfo(propertyName, lookupInfo);
				if (lookupInfo.name == null) {
					LCCObject refObject = (LCCObject) objectsByNamespace.get(category);
					if (refObject != null) {
						refObject.getPropertyInfo(propertyName,lookupInfo);
					}
				}
				if (propInfo.type == null && parser.getDepth() == 1) {
					propInfo.type = "com.bridato.lcc.LCCObject";
				}
			}

			// A null type gives null, which sends the element down the scalar text path.
			Object value = createValue(propInfo.type);

			// Nested objects are read recursively; "refs" children are read, so their refId and
			// ref handling still happens, but they are not attached to the parent.
			if (value instanceof LCCObject) {
				LCCObject val = (LCCObject) value;
				readProperties(parser, val);
				if (!"refs".equals(propertyName))
					obj.setProperty(propertyName, val);
			} else {
				// An Object type produces a plain Object rather than an LCCObject, so the whole
				// subtree is kept as raw XML text on the parent.
				if ("java.lang.Object".equals(propInfo.type)) {
					StringBuffer raw = new StringBuffer();
					appendRawXml(parser, raw, "", null);
					obj.addSkippedXml(raw.toString());
				} else {
					// For an empty element the next event is its END_TAG, where getText returns
					// null; String properties then become "" and other types stay unset.
					eventType = parser.next();

					String val = parser.getText();
					Object resVal;

					if (val != null) {
						val = val.trim();

						if (propInfo.type == "java.util.Date") {
							resVal = IsoDate.stringToDate(val, 3);
						} else {
							if (propInfo.type == "java.lang.Boolean") {
								resVal = new Boolean("true".equalsIgnoreCase(val));
							} else {
								if (propInfo.type == "java.lang.Integer") {
									resVal = new Integer(Integer.parseInt(val));
								} else {
									if (propInfo.type == "java.lang.Long") {
										resVal = new Long(Long.parseLong(val));
									} else {
										if (propInfo.type == "java.lang.Double") {
											resVal = new Double(Double.parseDouble(val));
										} else {
											resVal = val;
										}
									}
								}
							} 
						}

						obj.setProperty(propertyName, resVal);
						// Moves onto the element's end tag; the step at the bottom of the loop
						// then moves past it.
						eventType = parser.next();

					} else if (propInfo.type == "java.lang.String") {
						obj.setProperty(propertyName, "");
					}
				}
			}
			eventType = parser.next();
		}
	}

	/**
	 * Copies every non-null property; a Vector value is copied one element at a time through
	 * setProperty rather than as one object.
	 */
	private static void copyProperties(LCCObject src, LCCObject dest) {
		String names[] = src.getNames();
		for (int i = 0; i < names.length; i++) {
			Object value = src.getProperty(names[i]);
			if (value instanceof Vector) {
				Vector v = (Vector) value;
				int max = v.size();
				for (int j = 0; j < max; j++) {
					dest.setProperty(names[i], v.elementAt(j));
				}
			} else if (value != null) {
				dest.setProperty(names[i], value);
			}
		}
	}

	/**
	 * Rebuilds the current element and its subtree as indented text, writing xmlns only when the
	 * namespace differs from the parent's.
	 */
	private void appendRawXml(XmlPullParser parser, StringBuffer raw,
			String indent, String lastNamespace) throws IOException,
			XmlPullParserException {
		String elementTagName = parser.getName();
		String curNamespace = parser.getNamespace();

		raw.append(indent);
		raw.append('<');
		raw.append(elementTagName);
		if (curNamespace != null && !curNamespace.equals(lastNamespace)) {
			raw.append(" xmlns=\"" + escapeXml(curNamespace) + "\"");		
		}

		int max = parser.getAttributeCount();
		for (int i = 0; i < max; i++) {
			String attrName = parser.getAttributeName(i);
			String attrValue = parser.getAttributeValue(i);
			raw.append(' ');
			raw.append(attrName);
			raw.append('=');
			raw.append('\"');
			raw.append(escapeXml(attrValue));
			raw.append('\"');
		}

		// lets decide how to close tag
		if ((parser.getEventType() & XmlPullParser.END_TAG) ==  XmlPullParser.END_TAG) {
			// it's standalone tag
			raw.append('/');
		}
		raw.append('>');
		// Child elements are written recursively with one more tab of indent; text is trimmed and
		// escaped, and whitespace-only text is ignored.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			int eventType = parser.next();
			while (true) {
				if (eventType == XmlPullParser.START_TAG) {
					// Starts each child on a new line.
					if (raw.charAt(raw.length() - 1) != '\n')
						raw.append('\n');

					appendRawXml(parser, raw, indent + "\t", curNamespace);

					raw.append('\n');
				} else if (eventType == XmlPullParser.END_TAG && elementTagName.equals(parser.getName())) {
					// The closing tag is indented only when a child precedes it, that is, when the
					// buffer ends with a newline.
					if (raw.charAt(raw.length() - 1) == '\n') {
						raw.append(indent);
					}
					raw.append('<');
					raw.append('/');
					raw.append(elementTagName);
					raw.append('>');
					break;
				} else if (eventType == XmlPullParser.TEXT && !parser.isWhitespace()) {
					raw.append(escapeXml(parser.getText().trim()));
				}
				eventType = parser.next();
			}
		}
	}

	/**
	 * Escapes &, <, > and the double quote, and leaves other characters unchanged. Example: a<"b"
	 * becomes a&lt;&quot;b&quot;.
	 */
	private static String escapeXml(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Numeric and Boolean types get zero or false placeholders that readProperties only tests with
	 * instanceof; other types are created by reflection, and failures are logged and wrapped in
	 * IOException.
	 */
	private Object createValue(String type) throws IOException {
		Object value;
		if (type == null) {
			value = null;
		} else if (type == "java.lang.Integer") {
			value = new Integer(0);
		} else if (type == "java.lang.Long") {
			value = new Long(0);
		} else if (type == "java.lang.Double") {
			value = new Double(0);
		} else if (type == "java.lang.Boolean") {
			value = new Boolean(false);
		} else {
			try {
				value = Class.forName(type).newInstance();
			} catch (ClassNotFoundException e) {
				log.logError("DataModelSerializer",e.getMessage(), e);
				throw new IOException(e.getMessage());
			} catch (InstantiationException e) {
				log.logError("DataModelSerializer",e.getMessage(), e);
				throw new IOException(e.getMessage());
			} catch (IllegalAccessException e) {
				log.logError("DataModelSerializer",e.getMessage(), e);
				throw new IOException(e.getMessage());
			}
		}
		return value;
	}
	/**
	 * Without a name in info, the name is the class name with its first letter lower-cased (Title
	 * -> title). Every namespace's keys are searched for a property of that name, in Hashtable
	 * order, which is unspecified.
	 */
	public final void writeObject(XmlSerializer writer, LCCObject value, PropertyInfo info) throws IOException {
		if (info == null || info.name == null) {
			if (info == null) {
				info = new PropertyInfo();
				info.namespace = value.getNamespace();
			}
			String name = value.getClassName();
			name = name.substring(0,1).toLowerCase() + name.substring(1);
			Enumeration keys = objectsByNamespace.keys();
			System.err.println("Looking for name: " + name);
			while (keys.hasMoreElements() && info.name == null) {
				String key = keys.nextElement().toString();
				Object keyValue = objectsByNamespace.get(key);
				Vector keyObjects;
				if (keyValue instanceof Vector) {
					keyObjects = (Vector) keyValue;
				} else {
					keyObjects = new Vector();
					keyObjects.addElement(keyValue);
				}
				for (int k = 0; k < keyObjects.size(); k++) {
					LCCObject keyObject = (LCCObject) keyObjects.elementAt(k);
					System.err.println("Checking: " + keyObject.getNamespace());
					keyObject.getPropertyInfo(name, info);
					if (info.name != null) {
						info.namespace = keyObject.getNamespace();
						// With create set to true, XmlSerializer declares a prefix for the
						// namespace if it does not have one yet.
						writer.getPrefix(info.namespace , true);
						break;
					}
				}
			}
		}
		
		writer.startTag(info.namespace, info.name);
		
		// first take care of attributes
		String[] names = value.getNames();
		int max = names.length;
		for (int i = 0; i < max; i++) {
			String propName = names[i];
			PropertyInfo propInfo = new PropertyInfo();
			value.getPropertyInfo(propName, propInfo);
			if ((propInfo.flags & 0x10) == 0x10
					&& value.getProperty(propName) != null) {
				Object propVal = value.getProperty(propName);
				if (propInfo.type == "java.util.Date") {
					propVal = IsoDate.dateToString((Date) propVal, 3);
				}
				// The attribute is written under propInfo.name as filled in by getPropertyInfo.
				writer.attribute(null, propInfo.name, propVal.toString());
			}
		}

		// now those xml elements
		for (int i = 0; i < max; i++) {
			String propName = names[i];
			PropertyInfo propInfo = new PropertyInfo();
			value.getPropertyInfo(propName, propInfo);
			if ((propInfo.flags & 0x08) == 0x08
					&& value.getProperty(propName) != null) {
				writeValue(writer, value.getProperty(propName), propInfo);
			}
		}
		// lets write the text node
		for (int i = 0; i < max; i++) {
			String propName = names[i];
			PropertyInfo propInfo = new PropertyInfo();
			value.getPropertyInfo(propName, propInfo);
			if ((propInfo.flags & 0x20) == 0x20
					&& value.getProperty(propName) != null) {
				if (propInfo.type == "java.util.Date") {
					writer.text(IsoDate.dateToString((Date) value.getProperty(propName), 3));
				} else {
					writer.text(value.getProperty(propName).toString());				
				}
			}
		}

		// Each extra entry is written as elements in the object's own namespace, named by its key.
		if (value.getOtherAttributes() != null) {
			Enumeration keys = value.getOtherAttributes().keys();
			while (keys.hasMoreElements()) {
				Object name = keys.nextElement();
				Object vector = value.getOtherAttributes().get(name);

				PropertyInfo propInfo = new PropertyInfo();
				propInfo.name = (String) name;
				propInfo.namespace = value.getNamespace();
				writeValue(writer, vector, propInfo);
			}
		}

		// Closes with the same namespace and name used to open the tag.
		writer.endTag(info.namespace, info.name);
	}

	/**
	 * Null writes nothing. A Vector writes each element with the same info, so a list becomes
	 * repeated sibling elements of one name.
	 */
	private void writeValue(XmlSerializer writer, Object value, PropertyInfo info) throws IOException {
		if (value != null) {
			if (value instanceof LCCObject) {
				writeObject(writer, (LCCObject) value, info);
			} else if (value instanceof Vector) {
				Vector v = (Vector) value;

				int max = v.size();
				for (int i = 0; i < max; i++) {
					Object o = v.elementAt(i);
					if (o instanceof LCCObject) {
						writeObject(writer, (LCCObject) v.elementAt(i), info);
					} else {
						writeValue(writer, o, info);
					}
				}
			} else {
				// Scalar values are written as a text element using toString; dates in IsoDate
				// format 3, the format the reader parses.
				writer.startTag(info.namespace, info.name);
				writer.text(value instanceof Date ? IsoDate.dateToString((Date) value, 3) : value.toString());
				writer.endTag(info.namespace, info.name);
			}
		}
	}
}
