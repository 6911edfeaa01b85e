package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.BaseParser;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the files of a searchResults (or folder) document. The document is read by an
 * XmlFolderParser, whose root node holds the files.
 */
public class XmlFileParser extends BaseParser<Converter> {

    private final XmlFolderParser folderParser;

    public XmlFileParser(Converter converter, Log log, ApiConfigManager apiConfigManager, InputStream stream) {
        super(converter, log, stream);
        this.folderParser = new XmlFolderParser(converter, log, apiConfigManager, stream);
    }

    /** @return the files of the document, an empty list when it has none */
    public final List<FileNode> parse() throws IOException, XmlPullParserException {
        FolderNode root = folderParser.parse();
        return root == null || root.getFiles() == null ? new ArrayList<FileNode>() : root.getFiles();
    }

    public final ArrayList<FileNode> parseFileNodes() throws IOException, XmlPullParserException {
        return new ArrayList<FileNode>(parse());
    }

    /** The totalCount attribute of the last document read. */
    public final int getTotalCount() {
        return XmlFolderParser.getTotalCount();
    }
}
