/*
 * Base for the model classes in this package. It sets the shared namespace and supplies a fallback
 * getPropertyInfo that maps child element names, such as file, folder or errors, to the model
 * class that represents each one. The subclasses shown here fill in declaringType and namespace,
 * test their own names first, and pass anything else here, so this table is the last lookup for
 * names they do not know. It overrides neither setProperty nor getProperty, so those calls go on
 * to LCCObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class DVObject extends LCCObject
{
    /**
     * The subclasses shown here assign the same value to _namespace again after this constructor
     * runs, so the field ends up the same either way.
     */
    public DVObject() {
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * A match writes only name, type and flags. declaringType and namespace keep whatever the
     * calling subclass set, and elementType keeps whatever value the PropertyInfo already held. An
     * unmatched name changes nothing and throws nothing, because there is no final else and
     * LCCObject's getPropertyInfo is not called.
     */
    @Override
    public void getPropertyInfo(final String name, final PropertyInfo propertyInfo) {
        // Matching uses String.equals with the literal as the receiver. It is exact and
        // case-sensitive, and a null name matches no branch.
        if ("userAuth".equals(name)) {
            propertyInfo.name = "userAuth";
            propertyInfo.type = "com.bridato.lcc.dv.model.UserAuth";
            // Every entry in this table uses flag 8 and names a single object type, never a Vector
            // with an element type.
            propertyInfo.flags = 8;
        }
        else if ("comment".equals(name)) {
            propertyInfo.name = "comment";
            propertyInfo.type = "com.bridato.lcc.dv.model.Comment";
            propertyInfo.flags = 8;
        }
        else if ("comments".equals(name)) {
            propertyInfo.name = "comments";
            propertyInfo.type = "com.bridato.lcc.dv.model.Comments";
            propertyInfo.flags = 8;
        }
        else if ("contents".equals(name)) {
            // The plural names (contents, comments, files, errors and so on) map to the wrapper
            // classes. Their own singular element names are answered inside those classes.
            propertyInfo.name = "contents";
            propertyInfo.type = "com.bridato.lcc.dv.model.Contents";
            propertyInfo.flags = 8;
        }
        else if ("content".equals(name)) {
            propertyInfo.name = "content";
            propertyInfo.type = "com.bridato.lcc.dv.model.Content";
            propertyInfo.flags = 8;
        }
        else if ("file".equals(name)) {
            propertyInfo.name = "file";
            propertyInfo.type = "com.bridato.lcc.dv.model.File";
            propertyInfo.flags = 8;
        }
        else if ("files".equals(name)) {
            propertyInfo.name = "files";
            propertyInfo.type = "com.bridato.lcc.dv.model.Files";
            propertyInfo.flags = 8;
        }
        else if ("trashCan".equals(name)) {
            propertyInfo.name = "trashCan";
            propertyInfo.type = "com.bridato.lcc.dv.model.TrashCan";
            propertyInfo.flags = 8;
        }
        else if ("nodeCollection".equals(name)) {
            propertyInfo.name = "nodeCollection";
            propertyInfo.type = "com.bridato.lcc.dv.model.NodeCollection";
            propertyInfo.flags = 8;
        }
        else if ("contentChallengeResponses".equals(name)) {
            // The plural name maps to the ContentChallengeResponses wrapper. Inside that wrapper,
            // each element arrives under the singular contentChallengeResponse.
            propertyInfo.name = "contentChallengeResponses";
            propertyInfo.type = "com.bridato.lcc.dv.model.ContentChallengeResponses";
            propertyInfo.flags = 8;
        }
        else if ("folder".equals(name)) {
            // Folder declares its own folder branch, which describes a Vector of Folder instead of
            // this single Folder type.
            propertyInfo.name = "folder";
            propertyInfo.type = "com.bridato.lcc.dv.model.Folder";
            propertyInfo.flags = 8;
        }
        else if ("snapshots".equals(name)) {
            propertyInfo.name = "snapshots";
            propertyInfo.type = "com.bridato.lcc.dv.model.Snapshots";
            propertyInfo.flags = 8;
        }
        else if ("snapshotDescription".equals(name)) {
            propertyInfo.name = "snapshotDescription";
            propertyInfo.type = "com.bridato.lcc.dv.model.SnapshotDescription";
            propertyInfo.flags = 8;
        }
        else if ("snapshot".equals(name)) {
            propertyInfo.name = "snapshot";
            propertyInfo.type = "com.bridato.lcc.dv.model.Snapshot";
            propertyInfo.flags = 8;
        }
        else if ("searchResults".equals(name)) {
            propertyInfo.name = "searchResults";
            propertyInfo.type = "com.bridato.lcc.dv.model.SearchResults";
            propertyInfo.flags = 8;
        }
        else if ("summaryResults".equals(name)) {
            propertyInfo.name = "summaryResults";
            propertyInfo.type = "com.bridato.lcc.dv.model.SummaryResults";
            propertyInfo.flags = 8;
        }
        else if ("summaryResult".equals(name)) {
            propertyInfo.name = "summaryResult";
            propertyInfo.type = "com.bridato.lcc.dv.model.SummaryResult";
            propertyInfo.flags = 8;
        }
        else if ("bulkSearchResults".equals(name)) {
            propertyInfo.name = "bulkSearchResults";
            propertyInfo.type = "com.bridato.lcc.dv.model.BulkSearchResults";
            propertyInfo.flags = 8;
        }
        else if ("bulkSearchResult".equals(name)) {
            propertyInfo.name = "bulkSearchResult";
            propertyInfo.type = "com.bridato.lcc.dv.model.BulkSearchResult";
            propertyInfo.flags = 8;
        }
        else if ("repository".equals(name)) {
            propertyInfo.name = "repository";
            propertyInfo.type = "com.bridato.lcc.dv.model.Repository";
            propertyInfo.flags = 8;
        }
        else if ("repositories".equals(name)) {
            propertyInfo.name = "repositories";
            propertyInfo.type = "com.bridato.lcc.dv.model.Repositories";
            propertyInfo.flags = 8;
        }
        else if ("user".equals(name)) {
            propertyInfo.name = "user";
            propertyInfo.type = "com.bridato.lcc.dv.model.User";
            propertyInfo.flags = 8;
        }
        else if ("users".equals(name)) {
            propertyInfo.name = "users";
            propertyInfo.type = "com.bridato.lcc.dv.model.Users";
            propertyInfo.flags = 8;
        }
        else if ("versions".equals(name)) {
            propertyInfo.name = "versions";
            propertyInfo.type = "com.bridato.lcc.dv.model.Versions";
            propertyInfo.flags = 8;
        }
        else if ("usage".equals(name)) {
            propertyInfo.name = "usage";
            propertyInfo.type = "com.bridato.lcc.dv.model.Usage";
            propertyInfo.flags = 8;
        }
        else if ("usageReport".equals(name)) {
            propertyInfo.name = "usageReport";
            propertyInfo.type = "com.bridato.lcc.dv.model.UsageReport";
            propertyInfo.flags = 8;
        }
        else if ("errors".equals(name)) {
            // Maps the plural errors to the Errors wrapper. That class collects its elements under
            // the singular name error, which has no entry here.
            propertyInfo.name = "errors";
            propertyInfo.type = "com.bridato.lcc.dv.model.Errors";
            propertyInfo.flags = 8;
        }
        else if ("job".equals(name)) {
            propertyInfo.name = "job";
            propertyInfo.type = "com.bridato.lcc.dv.model.Job";
            propertyInfo.flags = 8;
        }
        else if ("commands".equals(name)) {
            propertyInfo.name = "commands";
            propertyInfo.type = "com.bridato.lcc.dv.model.Commands";
            propertyInfo.flags = 8;
        }
        else if ("storeFile".equals(name)) {
            propertyInfo.name = "storeFile";
            propertyInfo.type = "com.bridato.lcc.dv.model.StoreFile";
            propertyInfo.flags = 8;
        }
        else if ("storeFolder".equals(name)) {
            propertyInfo.name = "storeFolder";
            propertyInfo.type = "com.bridato.lcc.dv.model.StoreFolder";
            propertyInfo.flags = 8;
        }
        else if ("delete".equals(name)) {
            // Maps delete to the Delete command class.
            propertyInfo.name = "delete";
            propertyInfo.type = "com.bridato.lcc.dv.model.Delete";
            propertyInfo.flags = 8;
        }
        else if ("tracks".equals(name)) {
            propertyInfo.name = "tracks";
            propertyInfo.type = "com.bridato.lcc.dv.model.Tracks";
            propertyInfo.flags = 8;
        }
        else if ("searchSuggestions".equals(name)) {
            propertyInfo.name = "searchSuggestions";
            propertyInfo.type = "com.bridato.lcc.dv.model.SearchSuggestions";
            propertyInfo.flags = 8;
        }
        else if ("searchSuggestion".equals(name)) {
            propertyInfo.name = "searchSuggestion";
            propertyInfo.type = "com.bridato.lcc.dv.model.SearchSuggestion";
            propertyInfo.flags = 8;
        }
    }
}
