package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Groupspace;

import java.util.Comparator;

class GroupspacesMerge$2 implements Comparator<Groupspace> {

    @Override
    public int compare(Groupspace object1, Groupspace object2) {
        // Orders groupspaces by their string form, ignoring case. A null one compares as the text
        // "null".
        return String.valueOf(object1).compareToIgnoreCase(String.valueOf(object2));
    }
}
