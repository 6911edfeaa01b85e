/*
 * Builds a Gson configuration for reading service JSON. It covers Hashtable and EnumMap fields,
 * three model enums that must tolerate values they do not know, and one date pattern. Each call to
 * getGsonBuilder creates and fills a new builder, so callers never share state. Each registered
 * deserializer handles one declared type. The two map deserializers pass each entry's value back
 * to the Gson context, so the enum fallbacks registered here also apply to map values.
 */
package com.att.eds.digitallocker.json;

import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Recipient;
import com.att.eds.digitallocker.bsca.model.SessionError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

public class GsonBuilderFactory {

    /**
     * SimpleDateFormat pattern: date, then 'T', then time to milliseconds, then an RFC 822 zone
     * offset such as +0000.
     */
    public static final String DTTM_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public static GsonBuilder getGsonBuilder() {

        GsonBuilder gsonBuilder = new GsonBuilder();

        // Registers a Hashtable deserializer that builds the table from the
        // entries of the JSON object, deserializing each value as the declared
        // value type (String when no type arguments are available).
        gsonBuilder.registerTypeAdapter(Hashtable.class, new JsonDeserializer<Hashtable>() {            
            @SuppressWarnings("rawtypes")
            @Override
            public Hashtable deserialize(JsonElement json, Type typeOfT,
                    JsonDeserializationContext context) throws JsonParseException {
                Hashtable retvalue = new Hashtable();    
                // A raw Hashtable declaration carries no type arguments, so its values are read as
                // String.
                Type valueType = String.class;
                if(typeOfT instanceof ParameterizedType){
                    Type[] combinedTypes = ((ParameterizedType)typeOfT).getActualTypeArguments();
                    // Index 1 is the value type, so a field of type Hashtable<String, Integer>
                    // gets Integer values.
                    valueType = combinedTypes[1];
                }
                // Gson's getAsJsonObject throws IllegalStateException if the element is not a JSON
                // object, such as an array.
                for(Map.Entry<String,JsonElement> entry : json.getAsJsonObject().entrySet()){
                    Object v = context.deserialize(entry.getValue(), valueType);
                    retvalue.put(entry.getKey().toString(), v);
                }
                return retvalue;
            }
        });

        // Registers a custom Metadata Map deserializer to deal properly with the
        // Metadata Enum keys. 
        gsonBuilder.registerTypeAdapter(EnumMap.class, new JsonDeserializer<EnumMap>(){
            @SuppressWarnings("rawtypes")
            @Override
            public EnumMap deserialize(JsonElement json, Type typeOfT,
                    JsonDeserializationContext context) throws JsonParseException {
                // The key type is always Metadata.Key, whatever the declared type arguments say,
                // so this deserializer suits only maps keyed by that enum.
                EnumMap retvalue = new EnumMap(Metadata.Key.class);
                Type valueType = String.class;
                if(typeOfT instanceof ParameterizedType){
                    Type[] combinedTypes = ((ParameterizedType)typeOfT).getActualTypeArguments();
                    valueType = combinedTypes[1];
                }
                for(Map.Entry<String,JsonElement> entry : json.getAsJsonObject().entrySet()){
                    Object v = context.deserialize(entry.getValue(), valueType);
                    // valueOf needs exact, case-sensitive constant names. An unknown key maps to
                    // UNKNOWN here, because the UNKNOWN fallback registered below
                    // only covers values, not map keys.
                    Metadata.Key key;
                    try {
                        key = Metadata.Key.valueOf(entry.getKey().toString());
                    } catch (IllegalArgumentException iae) {
                        // Several unrecognized keys all collapse into one UNKNOWN entry. The entry
                        // read last overwrites the earlier ones: keys "a" and "b" leave only the
                        // value of "b" under UNKNOWN.
                        key = Metadata.Key.UNKNOWN;
                    }
                    retvalue.put(key, v);
                }
                return retvalue;
            }
        });

        // Registers a custom SessionError.Type deserializer that maps
        // unrecognized values to UNKNOWN.
        gsonBuilder.registerTypeAdapter(SessionError.Type.class, new JsonDeserializer<SessionError.Type>(){
            @Override
            public SessionError.Type deserialize(JsonElement json, Type typeOfT,
                    JsonDeserializationContext context) throws JsonParseException {
                SessionError.Type retvalue;
                try {
                    // valueOf needs the exact constant name, so "unknown" in lowercase or a new
                    // server-side value becomes UNKNOWN instead of failing the whole parse.
                    retvalue = SessionError.Type.valueOf(json.getAsString());
                } catch (IllegalArgumentException iae) {
                    retvalue =  SessionError.Type.UNKNOWN;
                }
                return retvalue;
            }
        });
        
        // Registers a custom Metadata.Key deserializer that maps
        // unrecognized keys to UNKNOWN.
        gsonBuilder.registerTypeAdapter(Metadata.Key.class, new JsonDeserializer<Metadata.Key>(){
            @Override
            public Metadata.Key deserialize(JsonElement json, Type typeOfT,
                    JsonDeserializationContext context) throws JsonParseException {
                Metadata.Key retvalue;
                try {
                    // Applies wherever a bare Metadata.Key value appears; keys of the EnumMap
                    // above go through their own try block instead.
                    retvalue = Metadata.Key.valueOf(json.getAsString());
                } catch (IllegalArgumentException iae) {
                    retvalue =  Metadata.Key.UNKNOWN;
                }
                return retvalue;
            }
        });

        // Registers a custom Recipient.Type deserializer that maps
        // unrecognized types to UNKNOWN.
        gsonBuilder.registerTypeAdapter(Recipient.Type.class, new JsonDeserializer<Recipient.Type>(){
            @Override
            public Recipient.Type deserialize(JsonElement json, Type typeOfT,
                    JsonDeserializationContext context) throws JsonParseException {
                Recipient.Type retvalue;
                try {
                    retvalue = Recipient.Type.valueOf(json.getAsString());
                } catch (IllegalArgumentException iae) {
                    retvalue =  Recipient.Type.UNKNOWN;
                }
                return retvalue;
            }});
        
        // Sets the pattern Gson's default adapter uses for java.util.Date fields; strings in any
        // other form fail to parse as dates.
        gsonBuilder.setDateFormat(DTTM_FORMAT);

        // The builder is returned unbuilt so callers can add their own settings before calling
        // create().
        return gsonBuilder;
    }
}
