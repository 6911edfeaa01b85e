/*
 * Keeps a registry of the fields a PIM list handles, with each field's attributes and components,
 * and tracks which of them are currently supported for one stored object. Callers register fields
 * with addField or addExtendedField, then attach attributes and components. Each field is indexed
 * both by integer id and by name, so lookups work in either direction. Supported flags are cleared
 * by resetSupported and set again by the setSupported methods or by load, which reads a binary
 * record of ints from the app-private file named by objectId; save writes that record back only
 * when dirty. setObjectId must be called before load or save.
 */
package com.vallevel.sync.client.pim;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is used to manage supported field, attributes and components
 */
public class BFields implements IFields, Serializable 
{

	/**
	 * Placeholder name for an attribute that has no name: getAttributesId maps a null attribute
	 * name to it, getAttributesName and getAttributesList hide it, and resetSupported leaves its
	 * supported flag untouched.
	 */
	public static final String EMPTY_ATTRIBUTE_NAME = "EMPTY-ATTR-NAME";

	/**
	 * Same value as the literal 128 that writeInfos writes and readInfos reads as the preferred
	 * flag.
	 */
	public static final int ATTR_PREFERRED = 0x80;

	/**
	 * Copied once when the class is initialised, so later changes to BPimConnector.LOCAL_DEBUG are
	 * not seen.
	 */
	private static boolean debugEnabled = BPimConnector.LOCAL_DEBUG;

	private static final long serialVersionUID = 4994501093376705463L;

	/**
	 * Registered fields by id; it is the only non-transient instance field, so Java serialization
	 * carries this map alone.
	 */
	private HashMap<Integer,TField> _fieldsById;

	/**
	 * Obtained from pimList.getParameters() and used only to open the private file in load and
	 * save.
	 */
	private transient Context context;

	/**
	 * File name used by load and save; it stays null until setObjectId is called.
	 */
	private transient String objectId;

	/**
	 * Holds the same TField objects as _fieldsById, keyed by name, so a flag set through one map
	 * is seen through the other.
	 */
	private transient HashMap<String,TField> fieldsByName;
	/**
	 * Set by resetSupported and cleared after a successful save; save writes nothing while it is
	 * false.
	 */
	private transient boolean dirty;
	/**
	 * Set to true at the start of load, and back to false on an exception or when the record names
	 * no registered field.
	 */
	private transient boolean loaded;

	/**
	 * In compat mode resetSupported keeps component flags and setSupportedAttributes skips the TEL
	 * name mapping.
	 */
	private transient boolean compatMode;
	private transient PIMList pimList;

	/**
	 * pimList.getParameters() must return an Android Context, because the cast below would
	 * otherwise throw.
	 */
	public BFields(PIMList pimList, boolean compatMode)
	{
		this.context = (Context) pimList.getParameters();
		this.pimList = pimList;
		this.compatMode = compatMode;
		this._fieldsById = new HashMap<Integer, TField>();
		this.fieldsByName = new HashMap<String, BFields.TField>();
	}

	public boolean isLoadSuccessfully()
	{
		return this.loaded;
	}

	public void setObjectId(String objectId)
	{
		this.objectId = objectId;
	}


	/**
	 * One registered field: preferred means the field may carry PREF (set by setPreferred), and
	 * preferredSupported means PREF is currently supported. Extended attributes are grouped in
	 * lists by name, while components are indexed by their position.
	 */
	static class TField implements Serializable {
		TNamedId namedId;
		boolean preferred;
		boolean preferredSupported;
		boolean extended;
		HashMap<Integer,TNamedId> attributesById;
		HashMap<String,TNamedId> attributesByName;
		HashMap<String,ArrayList<TNamedId>> extendedAttributesByName;
		TNamedId components[];
	}

	/**
	 * An id and name pair with a mutable supported flag; every constructor call in this class
	 * passes true.
	 */
	private static class TNamedId implements Serializable {
		int id;
		String name;
		boolean supported;

		private TNamedId(int id, String name, boolean value) {
			this.id = id;
			this.name = name;
			supported = value;
		}
	}

	/**
	 * Add a field to parse
	 * @param fieldId pimjLibrary field Id
	 * @param fieldName new friendly name for the library field
	 * @return true if added.
	 */
	public boolean addField(int fieldId, String fieldName) 
	{
		return addFieldEntry(fieldId, fieldName, false);
	}

	/**
	 * adding an extended field : those fields are not known by the PimjLibrary: we need it to filter unknown fields (ie for sorting fields)
	 */
	public boolean addExtendedField(int fieldId, String fieldName)
	{
		return addFieldEntry(fieldId, fieldName, true);
	}

	/**
	 * Rejects a null or empty name, a negative id, and a non-extended id the list does not
	 * support. A repeated id or name replaces only that map's entry: adding id 5 as "TEL" and then
	 * as "PHONE" leaves "TEL" still pointing at the old TField.
	 */
	private boolean addFieldEntry(int fieldId, String fieldName, boolean extended)
	{
		boolean added = false;
		if ( (fieldName != null) &&
				(fieldName.length() > 0) && (fieldId>=0) && (extended || pimList.isSupportedField(fieldId)) ) 
		{
			TField tf = new TField();
			tf.namedId = new TNamedId(fieldId,fieldName, true);
			tf.preferred = false;
			tf.preferredSupported = false;
			tf.extended = extended;

			_fieldsById.put(fieldId, tf);
			fieldsByName.put(fieldName, tf);
			added = true;
		}
		return added;
	}

	public boolean addAttributes(int fieldId, int attrId, String name) {
		return addAttributes(fieldId, attrId, name, false); // not an extended attribute
	}

	/**
	 * The field must already be registered. Extended attributes go into attributesById and
	 * extendedAttributesByName but not attributesByName, so getAttributesId cannot find them by
	 * name. A repeated attrId replaces the earlier entry in attributesById.
	 */
	public boolean addAttributes(int fieldId, int attrId, String name, boolean extendedAttribute) 
	{
		boolean added = false;
		if ( (fieldId >= 0) && (attrId>=0) && (name != null) && (name.length()>0)) {
			TField f = _fieldsById.get(fieldId);
			if (f != null) {

				// only attribute ids known by the PIM list are accepted
				int supportedAttrs[] = pimList.getSupportedAttributes(fieldId);
				int realAttrId = 0;
				if (supportedAttrs != null) {
					for (int i=0; i<supportedAttrs.length; i++) {
						if (attrId == supportedAttrs[i]) {
							realAttrId = supportedAttrs[i];
							break;
						}
					}
				}

				// realAttrId starts at 0, so with supported ids {1,4} attrId 4 is accepted and
				// attrId 2 is rejected (0 != 2), while attrId 0 always passes.
				if (realAttrId == attrId) {

					TNamedId namedId = new TNamedId(attrId,name,true);

					if (f.attributesById == null)  f.attributesById = new HashMap<Integer, BFields.TNamedId>();
					f.attributesById.put(attrId, namedId);
					if (extendedAttribute) {
						if (f.extendedAttributesByName == null) f.extendedAttributesByName = new HashMap<String, ArrayList<TNamedId>>();
						ArrayList<TNamedId> extendedAttr = f.extendedAttributesByName.get(name);
						if (extendedAttr == null) {
							extendedAttr = new ArrayList<BFields.TNamedId>();
							f.extendedAttributesByName.put(name,extendedAttr);
						}
						extendedAttr.add(namedId);
					} else {
						if (f.attributesByName == null) f.attributesByName = new HashMap<String, BFields.TNamedId>();
						f.attributesByName.put(name, namedId);
					}
					added = true;
				}
			}
		}
		return added;
	}

	/**
	 * Each component's id is its index in compNames, and any earlier array is replaced. New
	 * components start as supported; an empty array leaves a zero-length components array.
	 */
	public boolean setComponents(int fieldId, String[] compNames)
	{
		boolean added = false;

		if ((fieldId>=0) && (compNames != null)) {
			TField f = _fieldsById.get(fieldId);
			if (f != null) {

				f.components = new TNamedId[compNames.length];

				for (int i=0; i<compNames.length;i++) {
					TNamedId namedId = new TNamedId(i, compNames[i], true);
					f.components[i] = namedId;
				}
				added = true;
			}

		}
		return added;
	}

	public boolean setPreferred(int fieldId, boolean isPreferred) 
	{
		boolean set = false;
		if (fieldId >= 0) {
			TField f = _fieldsById.get(fieldId);
			if (f != null) {
				f.preferred = isPreferred;
				set = true;
			}
		}
		return set;
	}

	/**
	 * attrId is not used: the result is true only when the field is both preferred and has PREF
	 * supported.
	 */
	public boolean hasPreferred(int fieldId, int attrId) 
	{
		boolean hasIt = false;
		if (fieldId>=0) {
			TField f = _fieldsById.get(fieldId);
			hasIt = (f == null) ? false : (f.preferred && f.preferredSupported);
		}
		return hasIt;
	}

	public boolean isExtended(int fieldId)
	{
		boolean isExtended = false;
		if (fieldId >= 0)
		{
			TField f = _fieldsById.get(fieldId);
			isExtended = (f == null) ? false : f.extended;
		}
		return isExtended;
	}

	/**
	 * An attributeId of 0 asks about the field itself; any other value also needs the field to be
	 * supported and the attribute to be registered and supported.
	 */
	@Override
	public boolean isSupported(int fieldId, int attributeId) {
		boolean supported = false;
		if (fieldId < 0) return false;

		TField f = _fieldsById.get(fieldId);
		if (f == null || f.namedId == null) return false;
		if (f.namedId.supported) {
			if (attributeId == 0) {
				supported = true;
			} else {
				if (f.attributesById == null) {
					supported = false;
				} else {
					TNamedId attr = f.attributesById.get(attributeId);
					supported = (attr == null) ? false : attr.supported;
				}
			}
		}
		return supported;
	}

	/**
	 * attributesById is created only by a successful addAttributes, so a non-null map means at
	 * least one attribute was added.
	 */
	@Override
	public boolean hasAttributes(int fieldId) {
		boolean hasAtt = false;
		if (fieldId < 0) return false;

		TField f = _fieldsById.get(fieldId);
		if (f == null || f.namedId == null) {
			hasAtt = false;
		} else {
			if (f.namedId.supported) {
				hasAtt = (f.attributesById != null);
			}
		}

		return hasAtt;
	}


	@Override
	public String getFieldName(int fieldId) {
		String fieldName = null;
		if (fieldId >= 0) {
			TField f = _fieldsById.get(fieldId);
			fieldName = (f == null) ? null :  f.namedId.name;
		}
		return fieldName;
	}

	/**
	 * Returns -1 for a null, empty or unknown name.
	 */
	public int getFieldId(String fieldName) 
	{
		int fieldId = -1;
		if ((fieldName!=null) && (fieldName.length() >0)) {
			TField f = fieldsByName.get(fieldName);
			fieldId = (f==null)?-1:f.namedId.id; // get the java library field id
		}
		return fieldId;
	}

	/**
	 * An attribute stored under EMPTY_ATTRIBUTE_NAME is reported as null, the same as an unknown
	 * one.
	 */
	public String getAttributesName(int fieldId, int attrId) 
	{
		String attrName = null;
		if( 0<=fieldId && 0 <=attrId ){
			TField f = _fieldsById.get(fieldId);
			if(f == null){
				attrName = null;
			}
			else if( null ==f.attributesById){
				attrName = null;
			}
			else { 
				TNamedId attrId2 = f.attributesById.get(attrId);
				attrName = (attrId2 == null) ? null : (attrId2.name.equals(EMPTY_ATTRIBUTE_NAME)) ? null : attrId2.name;
			} 
		}			
		return attrName;
	}

	/**
	 * The default is -1, or 0 when attrName is null, and it is kept when no match is found. A null
	 * name is looked up as EMPTY_ATTRIBUTE_NAME, so a field without that entry returns 0.
	 */
	public int getAttributesId(String fieldName, String attrName) 
	{
		int attrId = -1;

		if (attrName == null) attrId = 0;

		if ((fieldName!=null) && (fieldName.length() >0)) 
		{

			TField f = fieldsByName.get(fieldName);
			if (f != null) 
			{
				if (f.attributesByName != null) 
				{					
					String name = (attrName == null) ? EMPTY_ATTRIBUTE_NAME : attrName;					
					TNamedId attrId2 = findNamedId(f, name);			
					attrId = (attrId2==null) ? attrId : attrId2.id;
				}
			}
		}

		return attrId;
	}

	/**
	 * Looks up an attribute by name; a two-part name "A,B" is also tried as "B,A".
	 */
	private static TNamedId findNamedId(TField field, String name) {
		TNamedId attrId2 = field.attributesByName.get(name);
		if (attrId2 == null && name.indexOf(',') != -1) {
			String[] values = name.split(",");
			StringBuilder sb = new StringBuilder(name.length());
			sb.append(values[1]).append(',').append(values[0]);
			attrId2 = field.attributesByName.get(sb.toString());
		}

		return attrId2;
	}

	/**
	 * Collects the ids of fields whose supported flag is set, in HashMap iteration order. Returns
	 * null rather than an empty array when there are none.
	 */
	public int[] getSupportedFields() 
	{
		int[] fields = null;

		if (_fieldsById == null) 
		{
			fields = null;
		} 
		else			
		{
			// iterate on fields
			Iterator<TField> itFields = _fieldsById.values().iterator();

			if (itFields == null) 
			{
				fields=null;
			} 
			else 
			{

				ArrayList<TNamedId> tmpArrayFields = new ArrayList<TNamedId>();

				while (itFields.hasNext()) 
				{
					TField tf = itFields.next();
					if (tf!=null && tf.namedId!=null) 
					{
						if (tf.namedId.supported) 
						{
							tmpArrayFields.add(tf.namedId);
						}
					}
				}

				if (tmpArrayFields.size() <= 0) 
				{
					fields = null;
				} 
				else 
				{										
					fields = new int[tmpArrayFields.size()];
					int i = 0;
					Iterator<TNamedId> itTmp = tmpArrayFields.iterator();
					while (itTmp.hasNext()) 
					{
						fields[i++]= itTmp.next().id;
					}
				}
			}
		}
		return fields;
	}


	/**
	 * Slot i matches the component id i given by setComponents; null is returned when the field
	 * has no components.
	 */
	@Override
	public boolean[] getSupportedComponents(int fieldId) 
	{
		boolean[] components = null;
		if (fieldId >= 0) 
		{
			TField tf = _fieldsById.get(fieldId);
			if (tf != null && tf.components!=null && tf.components.length>0) 
			{
				components = new boolean[tf.components.length];
				for (int i=0; i<tf.components.length; i++) 
				{					
					if (tf.components[i]!=null) 
					{
						components[i] = tf.components[i].supported; 
					}
				}
			}
		}
		return components;
	}


	/**
	 * The first pass counts supported components so the array can be sized; the second pass fills
	 * it in component order.
	 */
	public String[] getSupportedComponentsName(int fieldId) 
	{
		String[] compNames = null;
		if (fieldId >= 0) 
		{
			TField tf = _fieldsById.get(fieldId);
			if (tf != null && tf.components!=null && tf.components.length>0) 
			{
				// get the number of components supported
				int nbComponents = 0;
				for (int i=0; i<tf.components.length; i++) 
				{
					if (tf.components[i]!=null && tf.components[i].supported) 
					{
						nbComponents++;
					}
				}

				if (nbComponents == 0) 
				{
					compNames = null;
				} 
				else 
				{
					compNames = new String[nbComponents];
					int j = 0;
					for (int i=0; i<tf.components.length; i++) 
					{
						if (tf.components[i]!=null && tf.components[i].supported) 
						{
							compNames[j++] = tf.components[i].name;
						}
					}
				}
			}
		}
		return compNames;
	}

	/**
	 * Unlike getSupportedFields, this ignores the supported flags and asks pimList, always
	 * including extended fields. Names come from fieldsByName, so each name appears once.
	 */
	public String[] getFieldsList() 
	{
		String[] outStringArray = null;
		if (fieldsByName == null) 
		{
			outStringArray = null;
		} 
		else 
		{
			Iterator<TField> itFields = fieldsByName.values().iterator();

			if (itFields == null) 
			{
				outStringArray=null;
			} 
			else 
			{
				ArrayList<String> outArray = new ArrayList<String>();

				while (itFields.hasNext()) 
				{
					TField agendaIdentifier = itFields.next();
					if (agendaIdentifier!=null && agendaIdentifier.namedId!=null && agendaIdentifier.namedId.name!=null
							&& (agendaIdentifier.extended || pimList.isSupportedField(agendaIdentifier.namedId.id)))
					{
						outArray.add(agendaIdentifier.namedId.name);
					}
				}

				if (outArray.size() <= 0) 
				{
					outStringArray = null;
				} 
				else 
				{
					outStringArray = new String[outArray.size()];
					outArray.toArray(outStringArray);
				}
			}
		}
		return outStringArray;
	}

	/**
	 * An attribute is listed when all of its id bits are within the OR of the list's supported
	 * ids. Returns null whenever the list reports no supported attributes, even if the field is
	 * preferred.
	 */
	public String[] getAttributesList(String fieldName) 
	{
		String[] outStringArray = null;
		TField field = fieldsByName.get(fieldName);
		if (field == null || field.attributesByName == null) 
		{
			outStringArray = null;
		} 
		else 
		{
			Iterator<TNamedId> itFields = field.attributesByName.values().iterator();

			if (itFields == null) 
			{
				outStringArray=null;
			} 
			else 
			{
				int[] supportedAttrs = pimList.getSupportedAttributes(field.namedId.id);

				if (supportedAttrs == null || supportedAttrs.length <= 0) 
				{
					outStringArray = null;
				} 
				else 
				{
					// With supported ids {1,4} the mask is 5: attribute id 5 passes (5&5=5), id 2
					// fails (2&5=0), and id 0 always passes.
					int mask = 0;

					for (int i=0;i<supportedAttrs.length;i++)
					{
						mask |= supportedAttrs[i];
					}

					ArrayList<String> outArray = new ArrayList<String>();

					while (itFields.hasNext()) 
					{
						TNamedId agendaIdentifier = itFields.next();
						if (agendaIdentifier!=null && agendaIdentifier.name!=null && !agendaIdentifier.name.equals(EMPTY_ATTRIBUTE_NAME) && (agendaIdentifier.id & mask) == agendaIdentifier.id)
						{
							outArray.add(agendaIdentifier.name);
						}
					}

					// PREF is added last, after the attributes, whenever the field is preferred.
					if (field.preferred) {
						outArray.add("PREF");
					}

					if (outArray.size() <= 0) 
					{
						outStringArray = null;
					} 
					else 
					{
						outStringArray = new String[outArray.size()];
						outArray.toArray(outStringArray);
					}
				}
			}
		}
		return outStringArray;
	}

	/**
	 * PREF comes first, then components that pimList accepts for this field; the components' own
	 * supported flags are not consulted here.
	 */
	public String[] getComponentsList(String fieldName) 
	{
		String[] outStringArray;

		TField f = fieldsByName.get(fieldName);
		if (f == null || (f.components == null && !f.preferred)) 
		{
			outStringArray = null;
		} 
		else 
		{
			ArrayList<String> outList = new ArrayList<String>();

			if (f.preferred) {
				outList.add("PREF");
			}

			if (f.components != null) {
				for (int i=0; i<f.components.length; i++) 
				{

					if (f.components[i]!=null && f.components[i].name!=null && pimList.isSupportedArrayElement(f.namedId.id, f.components[i].id))
					{
						outList.add(f.components[i].name);
					}
				}
			}

			if (outList.size() <= 0) 
			{
				outStringArray=null;
			}
			else
			{
				outStringArray = new String[outList.size()];
				outList.toArray(outStringArray);
			}
		}
		return outStringArray;
	}

	/**
	 * Clears the flags before support is rebuilt, but EMPTY_ATTRIBUTE_NAME attributes keep their
	 * flags and components keep theirs in compat mode. dirty is set only when at least one field
	 * is registered.
	 */
	public void resetSupported()
	{
		if (_fieldsById!=null && _fieldsById.size()>0){
			Iterator<TField> iterFields = _fieldsById.values().iterator();
			while (iterFields.hasNext())
			{
				TField field = iterFields.next();
				if (field!=null) 
				{
					if (field.namedId!=null) 
					{
						field.namedId.supported = false; // set field as unsupported
						field.preferredSupported = false;
					}

					if (field.attributesById != null && field.attributesById.size()>0) 
					{
						Iterator<TNamedId> iterAttributes = field.attributesById.values().iterator();
						while (iterAttributes.hasNext()) 
						{
							TNamedId tt = iterAttributes.next();
							if (tt != null && !tt.name.equals(EMPTY_ATTRIBUTE_NAME))
							{
								tt.supported = false;
							}
						}
					}

					if (field.components != null) 
					{
						for (int i=0; i<field.components.length; i++) 
						{
							if (field.components[i]!=null && !compatMode) 
							{
								field.components[i].supported = false;
							}
						}						
					}
				}	
			}
			// mark as dirty
			dirty = true;
		}
	}



	/**
	 * An unknown name is ignored; this does not set dirty.
	 */
	public void setSupportedField(String nameField) 
	{	
		if (fieldsByName != null) 
		{
			TField field = fieldsByName.get(nameField);
			if (field!=null && field.namedId!=null) 
			{
				field.namedId.supported = true;
			}
		}
	}


	/**
	 * Only sets flags and never clears them. Fields with no named attributes are skipped, and
	 * nameAttrs must be non-null otherwise. For TEL outside compat mode, "CELL" becomes
	 * "X-UNTYPED,CELL", which findNamedId also tries as "CELL,X-UNTYPED".
	 */
	public void setSupportedAttributes(String nameField, String[] nameAttrs) 
	{
		if (fieldsByName != null) 
		{
			TField field = fieldsByName.get(nameField);
			if (field!=null) 
			{
				if (field.attributesByName !=null) 
				{
					// outside compat mode, single TEL types are mapped to the combined attribute names
					for (int i=0; i<nameAttrs.length; i++) 
					{

						String toSearch = null;
						// The TEL and type names match in any case, but the later map lookups are
						// case-sensitive.
						if (!compatMode && nameField.equalsIgnoreCase("TEL")) {

							if (nameAttrs[i].equalsIgnoreCase("HOME")) {
								toSearch = "HOME,VOICE";
							} else if (nameAttrs[i].equalsIgnoreCase("WORK")) {
								toSearch = "WORK,VOICE";
							} else if (nameAttrs[i].equalsIgnoreCase("CELL")) {
								toSearch = "X-UNTYPED,CELL";
							} else {
								toSearch = nameAttrs[i];
							}
						} else {
							toSearch = nameAttrs[i];
						}

						TNamedId attr = findNamedId(field, toSearch);

						if (attr != null) {
							attr.supported=true;
						} else {
							// PREF marks preferred support only when no attribute is registered
							// under that exact name.
							if (toSearch.equalsIgnoreCase("PREF")) {
								field.preferredSupported = true;
							} 
						}

						// Extended attributes are matched by the mapped name, so every id
						// registered under it becomes supported.
						if (field.extendedAttributesByName != null) {
							ArrayList<TNamedId> attrList = field.extendedAttributesByName.get(toSearch);
							if (attrList !=null) {
								for (TNamedId tempAttr : attrList) {
									tempAttr.supported=true;
								}
							}
						}						
					}
				}		
			}		
		}
	}

	/**
	 * A component is something like isAnniversary inside BirthDAte
	 */
	public void setSupportedComponents(String nameField, String[] nameComps) 
	{
		if (fieldsByName != null) 
		{
			TField field = fieldsByName.get(nameField);
			if (field!=null) 
			{
				if (field.components !=null) 
				{
					for (int i=0; i<field.components.length;i++) 
					{
						for (int j=0; j<nameComps.length; j++) 
						{
							if (field.components[i]!=null && field.components[i].name!=null && field.components[i].name.equals(nameComps[j])) 
							{
								field.components[i].supported = true;
								break;
							}
						}					
					}
				}			
			}		
		}		
	}

	/**
	 * componentId is the index assigned by setComponents; an index at or past the array length is
	 * ignored.
	 */
	public void setComponentAsSupported(int fieldId, int componentId, boolean supported)
	{
		if (_fieldsById != null) 
		{
			TField field = _fieldsById.get(fieldId);
			if (field!=null
					&& field.components!=null
					&& field.components.length>componentId) 
			{
				field.components[componentId].supported = supported;
			}		
		}
	}

	public String getObjectId() {
		return objectId;
	}

	/**
	 * Reads records of a field id, attribute ids ended by -1, then component ids ended by -1.
	 * available()>3 checks that a whole int remains. Records for unknown fields are still consumed
	 * so the next record stays aligned.
	 */
	private void readInfos(DataInputStream dis) throws IOException {

		if (_fieldsById == null) {
			loaded = false;
			return;
		}

		// first reset set supported field
		resetSupported();

		boolean loadedFields = false;

		int fieldId;
		while (dis.available()>3) {
			// read a fields
			fieldId = dis.readInt();

			TField f = _fieldsById.get(fieldId);
			boolean isInteresting = (f != null && f.namedId != null);
			if (isInteresting) {
				f.namedId.supported = true; // fields supported in the java library
				loadedFields = true;
			}

			// in any case, try to read all known attributes id
			while (dis.available()>3) 
			{
				int id = dis.readInt();

				// -1 ends the attribute list; for example 3, 1, 128, -1, 0, -1 marks field 3,
				// attribute 1, PREF and component 0.
				if (id == -1) break;
				if (isInteresting) {
					if (f.attributesById != null) {
						TNamedId tt = f.attributesById.get(id);
						if (tt != null) {
							tt.supported = true;
						} else {
							// means that it's the "preferred"
							if (id == 128) {
								f.preferredSupported = true;
							}
						}
					}
				}
			}

			// new read all know components id
			while (dis.available() > 3) {
				int componentId = dis.readInt();
				if (componentId == -1) break;
				if (isInteresting) {
					// some new component id for this field ?
					if (f.components != null) {
						for (int i=0; i<f.components.length; i++) {
							if (f.components[i] != null && f.components[i].id == componentId) {
								f.components[i].supported = true;
							}
						}
					}
				}
			}
		}

		// Otherwise loaded keeps the true value set by load.
		if (!loadedFields) {
			loaded = false; // there is no data available (probably we just migrate the config)
		}
	}

	/**
	 * Writes only supported fields, in HashMap iteration order; readInfos does not depend on that
	 * order.
	 */
	private void writeInfos(DataOutputStream dos) throws IOException {
		if (_fieldsById == null) return;


		Iterator<TField> iter = _fieldsById.values().iterator();

		if (iter == null) return;

		TField g;

		while (iter.hasNext()) {				
			g = iter.next();

			if (g!=null && g.namedId!=null && g.namedId.supported)
			{
				// store the fields
				dos.writeInt(g.namedId.id);

				// store all know attributes supported for this fields
				if (g.attributesById != null) {

					Iterator<TNamedId> iter2 = g.attributesById.values().iterator();

					if (iter2 != null) {							
						while (iter2.hasNext()) {
							TNamedId tt = iter2.next();
							if (tt!=null && tt.supported) {
								dos.writeInt(tt.id); // may be there is nothing to save
							}
						}
					}
				}

				// The PREF flag is written only when the field is both preferred and
				// PREF-supported, matching what hasPreferred reports.
				if (g.preferred && g.preferredSupported) {
					dos.writeInt(128); // saving preferred attribute flag value
				}

				dos.writeInt(-1); // marker to stop attributes						

				// store all known components
				if (g.components != null) {
					for (int i=0; i<g.components.length; i++) {
						if (g.components[i]!=null && g.components[i].supported)
						{
							dos.writeInt(g.components[i].id); // may be there is nothing to save
						}
					}						
				}														
				dos.writeInt(-1); // marker to stop components
			}					
		}			
	}

	/**
	 * A missing file makes openFileInput throw, which the catch below turns into loaded = false.
	 */
	public void load() 
	{		
		if (debugEnabled) Log.d(CoreConfig.TAG, "SYNC - load infos for " + this.getObjectId());
		FileInputStream fis = null;
		DataInputStream dis = null;
		try 
		{
			// loaded is set before reading, so readInfos can clear it.
			loaded = true;
			fis = context.openFileInput(this.getObjectId());
			if (fis==null) {					
				if (CoreConfig.DEBUG) Log.d(CoreConfig.TAG, "SYNC - No record found for recordStore " +this.getObjectId());
			} else {
				dis = new DataInputStream(fis);
				readInfos(dis);
				fis.close();
			}
		} 
		catch (Exception rsne) 
		{
			Log.w(CoreConfig.TAG,"SYNC - Can not get infos for " + this.getClass().getName() + ":" + rsne.getMessage());
			if (debugEnabled) Log.d(CoreConfig.TAG, "SYNC - RecordStoreException => deleteSettings()  " + this.getObjectId());
			loaded = false;
		}
		finally
		{
			if( null != dis){
				try {
					dis.close();
				} catch (IOException e) {
					Log.e(CoreConfig.TAG, "SYNC - IOException: can not close inpuStream");
				}
			}
		}
	}


	/**
	 * Replaces the private file named by objectId. dirty is cleared only after writeInfos
	 * finishes, so a failed write leaves it set and a later save tries again.
	 */
	public void save() 
	{ 
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		if (debugEnabled) Log.d(CoreConfig.TAG, "SYNC - save() " + this.getObjectId());				
		if (!dirty) {
			if (debugEnabled) Log.d(CoreConfig.TAG, "SYNC - No need to save infos " + getObjectId() + ", they haven't changed");
		} 
		else {			
			try {				
				// save the status
				fos = context.openFileOutput(this.getObjectId(), Context.MODE_PRIVATE);
				dos = new DataOutputStream(fos);						
				this.writeInfos(dos);
				if (debugEnabled) Log.d(CoreConfig.TAG, "SYNC - Infos saved");
				dirty = false;
			} catch (Exception e) {				
				Log.e(CoreConfig.TAG, "SYNC - Can not save " + getObjectId() + ":" + e.getMessage(), e);
			} finally {
				if( null != fos){
					try {
						fos.close();
					} catch (IOException e) {
						Log.e(CoreConfig.TAG, "SYNC - IOException: can not close ByteArrayOutputStream ", e);
					}
				}
				if( null != dos){
					try {
						dos.close();
					} catch (IOException e) {
						Log.e(CoreConfig.TAG, "SYNC - IOException: can not close DataOutputStream ",  e);
					}
				}					

			}
		}
	}	


}
