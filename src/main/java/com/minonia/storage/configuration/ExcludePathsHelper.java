/*
 * Decides whether a media file path should be skipped for one content type, based on
 * comma-separated include and exclude rule strings from a PathsConfig. loadConfig gathers
 * candidate storage roots from fixed mount folders, /sdcard variants and the paths Storage
 * reports, then parses each type's strings into Rule objects held in rulesByType. shouldExclude
 * loads the configuration lazily on its first call and then tests the lowercased path against
 * those rules; both methods are synchronized because they share rulesByType and the initialized
 * flag. isInStorageRoot is a separate prefix check against the storage areas that Storage and
 * DataStorage report.
 */
package com.minonia.storage.configuration;

import android.annotation.SuppressLint;

import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.util.TextUtils;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ExcludePathsHelper {
	private final Log log;
  private final Storage storage;
  private final DataStorage dataStorage;
 
  /**
   * Each existing directory directly inside one of these folders becomes a root for "//" rules.
   */
  private final String[] defaultRoots = {"/storage/", "/storage/emulated/", "/mnt/"};

  /**
   * Once true, shouldExclude ignores the config it is given; only an explicit loadConfig call
   * replaces the rules.
   */
  private boolean initialized = false;
  
  /**
   * Filled for every ContentType in the constructor, so a lookup by type never yields null.
   */
  private final HashMap<ContentType, RuleListRefs> rulesByType;

  public ExcludePathsHelper(Log log, Storage storage, DataStorage dataStorage) {
	  this.log = log;
    this.storage = storage;
    this.dataStorage = dataStorage;
    rulesByType = new HashMap<ContentType, RuleListRefs>();
    initRuleLists();
  }

  private void initRuleLists() {
    for(ContentType type : ContentType.values()) {
      rulesByType.put(type, new RuleListRefs());
    }
  }

  /**
   * Can be called again: parseRules clears each list before refilling it, so a reload replaces the
   * rules rather than adding to them.
   */
  public synchronized final void loadConfig(PathsConfig config) {
    String[] rootPaths = null;

    final String[] localAreas;
    boolean hasSecondaryStorage = storage.supportsPhoneStorage("ExcludePathsHelper", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
    String downloadAreaPath = storage.getExternalStoragePath("ExcludePathsHelper", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
    
    // With phone storage, the phone storage path becomes a second local area; both areas get /mnt
    // counterparts below.
    if (hasSecondaryStorage) {
      localAreas = new String[2];
      localAreas[0] = downloadAreaPath;
      localAreas[1] = storage.getPhoneStoragePath("ExcludePathsHelper", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
    } else {
      localAreas = new String[1];
      localAreas[0] = downloadAreaPath;
    }
    ArrayList<String> additionalRoots = new ArrayList<String>();

    // Example: /storage/emulated/0 is added as "/storage/emulated/0/"; addPath adds the trailing
    // slash and drops duplicates.
    for(String storageRoot: defaultRoots) {
      File fStorageRoot = new File(storageRoot);
      if(fStorageRoot.exists() && fStorageRoot.isDirectory()) {
        File [] subDirs = fStorageRoot.listFiles();
        if(null != subDirs) for(File subDir: subDirs) {
          if(subDir.isDirectory()) addPath(additionalRoots, subDir.getAbsolutePath());
        }
      }
    }

    addPath(additionalRoots, "/sdcard/");
    addPath(additionalRoots, "/mnt/sdcard/");

    for(String path: localAreas) {
      addPath(additionalRoots, path);
      // add the counterpart with or without the /mnt prefix
      if(!TextUtils.isEmpty(path))
      if(path.startsWith("/mnt/")) {
        // substring(4) keeps the leading slash: "/mnt/sdcard" yields "/sdcard/", while
        // "/storage/sdcard1" yields "/mnt/storage/sdcard1/".
        addPath(additionalRoots, path.substring(4));
      } else if(path.startsWith("/")) {
        addPath(additionalRoots, "/mnt" + path);
      }
    }

    if(additionalRoots.size() > 0) {
      rootPaths = additionalRoots.toArray(new String[additionalRoots.size()]);
    }

    // The same root list serves all four types; only the rule strings differ.
    applyRules(ContentType.PICTURES, rootPaths, config.getPicturesIncludeRules(), config.getPicturesExcludeRules());
    applyRules(ContentType.VIDEOS, rootPaths, config.getVideosIncludeRules(), config.getVideosExcludeRules());
    applyRules(ContentType.MUSIC, rootPaths, config.getMusicIncludeRules(), config.getMusicExcludeRules());
    applyRules(ContentType.DOCUMENTS, rootPaths, config.getDocumentsIncludeRules(), config.getDocumentsExcludeRules());

    initialized = true; //mark that it was initialized
  }

  /**
   * The has-flags let shouldExclude skip empty lists.
   */
  private void applyRules(ContentType type, String[] rootPaths, String includePathRules, String excludePathRules) {
    RuleListRefs refs = rulesByType.get(type);
    parseRules(refs.includeRules, true, rootPaths, includePathRules);
    parseRules(refs.excludeRules, false, rootPaths, excludePathRules);
    refs.hasIncludeRules = (refs.includeRules.size() > 0);
    refs.hasExcludeRules = (refs.excludeRules.size() > 0);
  }

  /**
   * Include rules act as a whitelist: when any exist, the path is excluded unless at least one
   * include rule matches, and a path that survives is then excluded if any exclude rule matches.
   * Example: with include "*.jpg" and exclude "thumb", /sdcard/dcim/a.jpg is kept, while
   * /sdcard/thumb/a.jpg and /sdcard/a.png are excluded.
   */
  @SuppressLint("DefaultLocale")
  public synchronized final boolean shouldExclude(String path, ContentType type, PathsConfig config) {
    if(! initialized) loadConfig(config);
    RuleListRefs refs = rulesByType.get(type);
    // Starts as excluded when include rules exist; with none, it starts as kept.
    boolean res = refs.hasIncludeRules;
    try {
      // Rule text is lowercased in the Rule constructor, so lowercasing the path makes matching
      // case-insensitive.
      path = path.toLowerCase();
      if(res) {
        // the path is kept as soon as one include rule does not exclude it
        for (Rule rule : refs.includeRules) {
          if(!rule.isExcluded(path)) {
            res = false;
            break;
          }
        }
      }

      if(!res) {
        if(refs.hasExcludeRules) {
          for (Rule rule : refs.excludeRules) {
            if(rule.isExcluded(path)) {
              res = true;
              break;
            }
          }
        }
      }

    } catch(OutOfMemoryError oom) {
      // keep the result computed so far
    }

    return res;
  }

  /**
   * Entries are split on commas and not trimmed, so a space after a comma becomes part of the
   * rule. "//x" makes one root rule per root and "//x/." a rule for files directly in that folder;
   * "*.ext" matches an ending; anything else matches as a substring.
   */
  private void parseRules(ArrayList<Rule> rules, boolean include, String[] rootPaths, String pathsConfig) {
    Rule rule;
    rules.clear();

    if(! TextUtils.isEmpty(pathsConfig)) {
      String[] configRules = pathsConfig.split(",");
      if (configRules.length > 0) for(String configRule: configRules) {
        if (TextUtils.isEmpty(configRule)) continue;

        if (configRule.startsWith("//")) {
          if (null == rootPaths || rootPaths.length <= 0) continue;
          boolean exactMatch = configRule.endsWith("/.");
          boolean parseError = false;

          try {
            // Example: with root "/sdcard/", "//DCIM/." becomes "DCIM/" and a restricted rule on
            // "/sdcard/dcim/"; "//DCIM" becomes a prefix rule on "/sdcard/dcim", which also
            // matches "/sdcard/dcim2/".
            if (exactMatch) configRule = configRule.substring(2, configRule.length() - 1); else configRule = configRule.substring(2);
          } catch (Exception e) {
            e.printStackTrace();
            // A failed cut drops only this entry.
            parseError = true;
          }

          if (!parseError) {
            for (String root : rootPaths) {
              if (include) {
                if (exactMatch)
                  rule = new IncludeRestrictedRootRule(root + configRule);
                else
                  rule = new IncludeRootRule(root + configRule);
              } else {
                if (exactMatch)
                  rule = new ExcludeRestrictedRootRule(root + configRule);
                else
                  rule = new ExcludeRootRule(root + configRule);
              }
              // Rule.equals compares class and text, so a root rule repeated in the config is
              // stored once.
              if(!rules.contains(rule)) {
                rules.add(rule);
              }
            }
          }

        } else if (configRule.startsWith("*.")){ //        *.jpg
          // substring(1) keeps the dot: "*.jpg" yields ".jpg", which does not match "a.jpeg".
          if(include)
            rule = new IncludeExtensionRule(configRule.substring(1));
          else
            rule = new ExcludeExtensionRule(configRule.substring(1));

          // Extension and substring rules are added without the duplicate check used for root
          // rules.
          rules.add(rule);
        } else {
          if(include)
            rule = new IncludeContainsRule(configRule);
          else
            rule = new ExcludeContainsRule(configRule);

          rules.add(rule);
        }
      }
    }
  }

  private void addPath(ArrayList<String> arrayList, String path) {
    // Empty paths are ignored, and every stored path ends with "/", so "/sdcard" and "/sdcard/"
    // count as one entry.
    if (TextUtils.isEmpty(path)) return;
    if (!path.endsWith("/")) path = path + "/";
    if (!arrayList.contains(path)) {
      arrayList.add(path);
    }
  }
 
  /**
   * Include and exclude rules of one content type, with flags that applyRules sets after each
   * parse.
   */
  private static class RuleListRefs {
    final ArrayList<Rule> includeRules;
    final ArrayList<Rule> excludeRules;

    boolean hasIncludeRules;
    boolean hasExcludeRules;

    private RuleListRefs() {
      includeRules = new ArrayList<Rule>();
      excludeRules = new ArrayList<Rule>();
      hasIncludeRules = false;
      hasExcludeRules = false;
    }
  }

  /**
   * True when the path lies under the application area or the external storage directory, or, when
   * phone storage is supported, under the mirror path or the phone storage directory. The two
   * directory forms are matched with the separator appended, so /sdcard does not claim /sdcard2;
   * the application and mirror paths are matched by plain prefix.
   */
  public boolean isInStorageRoot(String path, String separator) {
    String appAreaPath = storage.getApplicationStoragePath("ExcludePathsHelper", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
    File fileFromStorage = storage.getExternalStorageDirectory("ExcludePathsHelper", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
    String downloadAreaPath = null == fileFromStorage? null : fileFromStorage.getAbsolutePath();

    if ((!TextUtils.isEmpty(appAreaPath)) && path.startsWith(appAreaPath)) {
      return true;
    } else if ((!TextUtils.isEmpty(downloadAreaPath)) && path.startsWith(downloadAreaPath + separator)) {
      return true;
    } else {
      if (storage.supportsPhoneStorage("ExcludePathsHelper", HandsetStorageDetectionReason.READ_ONLY_ACCESS)) {
        String mirrorAreaPath = dataStorage.getMirrorPath("ExcludePathsHelper", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
        File fileMirror = storage.getPhoneStorageDirectory("ExcludePathsHelper", HandsetStorageDetectionReason.READ_ONLY_ACCESS);
        String innerAreaPath = null == fileMirror ? null : fileMirror.getAbsolutePath();
        if ((!TextUtils.isEmpty(mirrorAreaPath)) && path.startsWith(mirrorAreaPath)) {
          return true;
        } else if ((!TextUtils.isEmpty(innerAreaPath)) && path.startsWith(innerAreaPath + separator)) {
          return true;
        }
      }
    }

    return false;
  }

  public static enum ContentType {
    PICTURES, VIDEOS, MUSIC, DOCUMENTS
  }

  /**
   * One path rule. Matching is on lowercased text. An include rule excludes the paths it does not
   * match; an exclude rule excludes the paths it matches.
   */
  abstract static class Rule {
    final String text;
    private final boolean include;

    Rule(String text, boolean include) {
      this.text = text.toLowerCase();
      this.include = include;
    }

    abstract boolean matches(String path);

    final boolean isExcluded(String path) {
      return include != matches(path);
    }

    @Override
    public boolean equals(Object o) {
      // Requiring the exact same class keeps an include and an exclude rule with the same text
      // distinct; hashCode uses the text alone, which stays consistent with this.
      return o != null && o.getClass() == getClass() && text.equals(((Rule) o).text);
    }

    @Override
    public int hashCode() {
      return text.hashCode();
    }
  }

  /** Anything below the root folder. */
  static class IncludeRootRule extends Rule {
    IncludeRootRule(String root) { this(root, true); }
    IncludeRootRule(String root, boolean include) { super(root, include); }
    /**
     * Plain prefix test, so the rule text must end with "/" to stop at a folder boundary.
     */
    @Override boolean matches(String path) { return path.startsWith(text); }
  }

  static class ExcludeRootRule extends IncludeRootRule {
    /**
     * Same matching as its parent; only the include flag is flipped.
     */
    ExcludeRootRule(String root) { super(root, false); }
  }

  /** Files directly in the folder, not in its subfolders. */
  static class IncludeRestrictedRootRule extends Rule {
    IncludeRestrictedRootRule(String root) { this(root, true); }
    IncludeRestrictedRootRule(String root, boolean include) { super(root, include); }
    @Override boolean matches(String path) {
      // Example: with "/sdcard/dcim/", "/sdcard/dcim/a.jpg" matches, but "/sdcard/dcim/x/a.jpg"
      // does not, because a '/' follows the prefix.
      return path.startsWith(text) && path.indexOf('/', text.length()) < 0;
    }
  }

  static class ExcludeRestrictedRootRule extends IncludeRestrictedRootRule {
    ExcludeRestrictedRootRule(String root) { super(root, false); }
  }

  /** Paths ending in the extension, such as ".jpg". */
  static class IncludeExtensionRule extends Rule {
    IncludeExtensionRule(String extension) { this(extension, true); }
    IncludeExtensionRule(String extension, boolean include) { super(extension, include); }
    @Override boolean matches(String path) { return path.endsWith(text); }
  }

  static class ExcludeExtensionRule extends IncludeExtensionRule {
    ExcludeExtensionRule(String extension) { super(extension, false); }
  }

  /** Paths holding the text anywhere. */
  static class IncludeContainsRule extends Rule {
    IncludeContainsRule(String part) { this(part, true); }
    IncludeContainsRule(String part, boolean include) { super(part, include); }
    @Override boolean matches(String path) { return path.contains(text); }
  }

  static class ExcludeContainsRule extends IncludeContainsRule {
    ExcludeContainsRule(String part) { super(part, false); }
  }
}
