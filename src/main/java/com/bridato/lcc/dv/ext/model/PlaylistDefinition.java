/*
 * Models a playlist definition for the serialization layer and for PlaylistCreateOperation, which
 * fills it through the typed setters and the Vector getters. Scalar properties are replaced by
 * setProperty, while attributedRepositoryPath, repositoryPath, email and msisdn are repeated: each
 * call appends one entry to a Vector, and getProperty returns that Vector. Names not handled here
 * fall through to Linkable.
 */
package com.bridato.lcc.dv.ext.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Date;
import java.util.Vector;

public class PlaylistDefinition extends Linkable {
  protected String uid;

  protected UserDetails owner;

  protected String name;

  protected String type;

  protected String mimeTypeRegex;

  /**
   * The four Vectors are created empty with each instance, so the getters never return null and a
   * new definition starts with no entries.
   */
  protected Vector attributedRepositoryPaths = new Vector();

  protected Vector repositoryPaths = new Vector();

  protected Vector emails = new Vector();

  protected Vector msisdns = new Vector();

  /**
   * The three dates are java.util.Date references kept as given by setProperty or
   * setExpirationDate.
   */
  protected Date expirationDate;

  protected Boolean expired;

  protected Date creationDate;

  protected Date invitationDate;

  /**
   * Maps the property named "public"; public is a Java keyword and cannot name a field, so the
   * field is isPublic.
   */
  protected Boolean isPublic;

  protected String publicUrl;

  public PlaylistDefinition() {
    _className = "PlaylistDefinition";
    _namespace = "http://playlist.dv.bridato.com/ns/1.0";
  }

  /**
   * Only name, type and expirationDate have setters; the other scalar properties are set through
   * setProperty.
   */
  public final void setName(String name) {
	this.name = name;
  }

  public final void setType(String type) {
	this.type = type;
  }

  /**
   * Returns the live Vector rather than a copy, so PlaylistCreateOperation adds entries straight
   * into this definition.
   */
  public final Vector getRepositoryPaths() {
    return this.repositoryPaths;
  }

  public final Vector getEmails() {
    return this.emails;
  }

  public final Vector getMsisdns() {
    return this.msisdns;
  }

  public final void setExpirationDate(Date expirationDate) {
    this.expirationDate = expirationDate;
  }

  @Override
  public void setProperty(String propertyName, Object propertyValue) {
    // Property names are the singular names, so "email" appends to emails. A value of the wrong
    // type for a scalar throws ClassCastException, while the four repeated names accept any
    // Object.
    if ("uid".equals(propertyName))
      this.uid = (String) propertyValue;
    else if ("owner".equals(propertyName))
      this.owner = (UserDetails) propertyValue;
    else if ("name".equals(propertyName))
      this.name = (String) propertyValue;
    else if ("type".equals(propertyName))
      this.type = (String) propertyValue;
    else if ("mimeTypeRegex".equals(propertyName))
      this.mimeTypeRegex = (String) propertyValue;
    else if ("attributedRepositoryPath".equals(propertyName))
      this.attributedRepositoryPaths.addElement(propertyValue);
    else if ("repositoryPath".equals(propertyName))
      this.repositoryPaths.addElement(propertyValue);
    else if ("email".equals(propertyName))
      this.emails.addElement(propertyValue);
    else if ("msisdn".equals(propertyName))
      this.msisdns.addElement(propertyValue);
    else if ("expirationDate".equals(propertyName))
      this.expirationDate = (Date) propertyValue;
    else if ("expired".equals(propertyName))
      this.expired = (Boolean) propertyValue;
    else if ("creationDate".equals(propertyName))
      this.creationDate = (Date) propertyValue;
    else if ("invitationDate".equals(propertyName))
      this.invitationDate = (Date) propertyValue;
    else if ("public".equals(propertyName))
      this.isPublic = (Boolean) propertyValue;
    else if ("publicUrl".equals(propertyName))
      this.publicUrl = (String) propertyValue;
    else
      super.setProperty(propertyName, propertyValue);
  }

  @Override
  public Object getProperty(String propertyName) {
    // The repeated names return their Vector, so two setProperty("email", ...) calls followed by
    // getProperty("email") give a Vector of size 2.
    if ("uid".equals(propertyName))
      return this.uid; 
    if ("owner".equals(propertyName))
      return this.owner; 
    if ("name".equals(propertyName))
      return this.name; 
    if ("type".equals(propertyName))
      return this.type; 
    if ("mimeTypeRegex".equals(propertyName))
      return this.mimeTypeRegex; 
    if ("attributedRepositoryPath".equals(propertyName))
      return this.attributedRepositoryPaths; 
    if ("repositoryPath".equals(propertyName))
      return this.repositoryPaths; 
    if ("email".equals(propertyName))
      return this.emails; 
    if ("msisdn".equals(propertyName))
      return this.msisdns; 
    if ("expirationDate".equals(propertyName))
      return this.expirationDate; 
    if ("expired".equals(propertyName))
      return this.expired; 
    if ("creationDate".equals(propertyName))
      return this.creationDate; 
    if ("invitationDate".equals(propertyName))
      return this.invitationDate; 
    if ("public".equals(propertyName))
      return this.isPublic; 
    if ("publicUrl".equals(propertyName))
      return this.publicUrl; 
    return super.getProperty(propertyName);
  }

  @Override
  public void getPropertyInfo(String propertyName, PropertyInfo info) {
    // For "link" these two fields are overwritten by Linkable.getPropertyInfo, so declaringType
    // ends up as Linkable rather than this class.
    info.declaringType = "com.bridato.lcc.dv.ext.model.PlaylistDefinition";
    info.namespace = "http://playlist.dv.bridato.com/ns/1.0";
    if ("uid".equals(propertyName)) {
      info.name = "uid";
      info.type = "java.lang.String";
      info.flags = 8;
    } else if ("owner".equals(propertyName)) {
      info.name = "owner";
      info.type = "com.bridato.lcc.dv.ext.model.UserDetails";
      info.flags = 8;
    } else if ("name".equals(propertyName)) {
      info.name = "name";
      info.type = "java.lang.String";
      info.flags = 8;
    } else if ("type".equals(propertyName)) {
      info.name = "type";
      info.type = "java.lang.String";
      info.flags = 8;
    } else if ("mimeTypeRegex".equals(propertyName)) {
      info.name = "mimeTypeRegex";
      info.type = "java.lang.String";
      info.flags = 8;
    } else if ("attributedRepositoryPath".equals(propertyName)) {
      info.name = "attributedRepositoryPath";
      info.type = "java.util.Vector";
      info.elementType = "com.bridato.lcc.dv.ext.model.AttributedRepositoryPath";
      info.flags = 8;
    } else if ("repositoryPath".equals(propertyName)) {
      info.name = "repositoryPath";
      info.type = "java.util.Vector";
      info.elementType = "com.bridato.lcc.dv.ext.model.RepositoryPath";
      info.flags = 8;
    } else if ("email".equals(propertyName)) {
      info.name = "email";
      info.type = "java.util.Vector";
      info.elementType = "java.lang.String";
      info.flags = 8;
    } else if ("msisdn".equals(propertyName)) {
      info.name = "msisdn";
      info.type = "java.util.Vector";
      info.elementType = "java.lang.String";
      info.flags = 8;
    } else if ("expirationDate".equals(propertyName)) {
      info.name = "expirationDate";
      info.type = "java.util.Date";
      info.flags = 8;
    } else if ("expired".equals(propertyName)) {
      info.name = "expired";
      info.type = "java.lang.Boolean";
      info.flags = 8;
    } else if ("creationDate".equals(propertyName)) {
      info.name = "creationDate";
      info.type = "java.util.Date";
      info.flags = 8;
    } else if ("invitationDate".equals(propertyName)) {
      info.name = "invitationDate";
      info.type = "java.util.Date";
      info.flags = 8;
    } else if ("public".equals(propertyName)) {
      info.name = "public";
      info.type = "java.lang.Boolean";
      info.flags = 8;
    } else if ("publicUrl".equals(propertyName)) {
      info.name = "publicUrl";
      info.type = "java.lang.String";
      info.flags = 8;
    } else {
      super.getPropertyInfo(propertyName, info);
    } 
  }

  /**
   * Sixteen names: the fifteen handled here, then link from Linkable.
   */
  private static final String[] propertyNames = new String[] { "uid", "owner", "name", "type", "mimeTypeRegex", "attributedRepositoryPath", "repositoryPath", "email", "msisdn", "expirationDate", "expired", "creationDate", "invitationDate", "public", "publicUrl", "link" };

  @Override
  public String[] getNames() {
    return propertyNames;
  }
}
