package com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ContentsResponse.
 */
public class ContentsResponse {

    /** The challenges. */
    private List<ContentChallenge> challenges;

    /** The contents. */
    private List<ContentResponse> contents;

    /**
     * Gets the challenges.
     * 
     * @return The challenges
     */
    public final List<ContentChallenge> getChallenges() {
        // Null until setChallenges is called.
        return challenges;
    }

    /**
     * Sets the chalenges.
     * 
     * @param challenges The challenges
     */
    public final void setChallenges(ArrayList<ContentChallenge> challenges) {
        // The list is stored by reference, so later changes the caller makes to it show through
        // the getter.
        this.challenges = challenges;
    }

    /**
     * Gets the contents.
     * 
     * @return The contents
     */
    public final List<ContentResponse> getContents() {
        return contents;
    }

    /**
     * Sets the contents.
     * 
     * @param contents The contents
     */
    public final void setContents(ArrayList<ContentResponse> contents) {
        // The list is stored by reference, like the challenges list.
        this.contents = contents;
    }
}
