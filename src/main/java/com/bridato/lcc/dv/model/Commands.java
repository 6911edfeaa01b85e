/*
 * Groups three collections of commands (store file, store folder and delete), each kept in its own
 * Vector and filled one element per setProperty call. The typed getters and getProperty hand out
 * the same live Vectors, so both routes see the same contents. getNames lists the three singular
 * property names, which map to the plural fields.
 */
package com.bridato.lcc.dv.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

public class Commands extends DVObject {

    private static final String[] propertyNames = { "storeFile", "storeFolder", "delete" };

    /**
     * Each Vector starts empty and grows only by appending. Entries keep their arrival order, and
     * duplicates are kept.
     */
    protected Vector              storeFiles    = new Vector();

    protected Vector              storeFolders  = new Vector();

    protected Vector              deletes       = new Vector();

    public Commands() {
        super();

        this._className = "Commands";
        this._namespace = "http://dv.bridato.com/ns/1.0";
    }

    public final Vector getStoreFiles() {
        return this.storeFiles;
    }

    public final Vector getStoreFolders() {
        return this.storeFolders;
    }

    public final Vector getDeletes() {
        return this.deletes;
    }

    /**
     * The value is added without a cast, so nothing here checks that a storeFile entry is a
     * StoreFile.
     */
    @Override
    public void setProperty(String propertyname, Object value) {
        if ("storeFile".equals(propertyname)) {
            this.storeFiles.addElement(value);
        } else if ("storeFolder".equals(propertyname)) {
            this.storeFolders.addElement(value);
        } else if ("delete".equals(propertyname)) {
            this.deletes.addElement(value);
        } else {
            super.setProperty(propertyname, value);
        }
    }

    @Override
    public Object getProperty(String propertyname) {
        if ("storeFile".equals(propertyname)) {
            return this.storeFiles;
        } else if ("storeFolder".equals(propertyname)) {
            return this.storeFolders;
        } else if ("delete".equals(propertyname)) {
            return this.deletes;
        } else {
            return super.getProperty(propertyname);
        }
    }

    /**
     * Unlike the list properties in Changes or Comments, each name here reports its element class
     * as info.type and sets no elementType. All three use flag 8.
     */
    @Override
    public void getPropertyInfo(String propertyname, PropertyInfo info) {
        info.declaringType = "com.bridato.lcc.dv.model.Commands";
        info.namespace = "http://dv.bridato.com/ns/1.0";

        if ("storeFile".equals(propertyname)) {
            info.name = "storeFile";
            info.type = "com.bridato.lcc.dv.model.StoreFile";
            info.flags = 8;
        } else if ("storeFolder".equals(propertyname)) {
            info.name = "storeFolder";
            info.type = "com.bridato.lcc.dv.model.StoreFolder";
            info.flags = 8;
        } else if ("delete".equals(propertyname)) {
            info.name = "delete";
            info.type = "com.bridato.lcc.dv.model.Delete";
            info.flags = 8;
        } else {
            super.getPropertyInfo(propertyname, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }

}
