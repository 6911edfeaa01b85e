package com.minonia.p2p.containers.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Emails</b> class This class can be used to hold Email elements.
 *
 */
public class Emails implements Settings$Listable<Email> {

    /**
     * Each instance holds its own list, created empty.
     */
    private List<Email> emails = new ArrayList<Email>();

}
