package com.minonia.mct.utils;

/**
 * 
 *	Helper for setting spans on tokens.
 *  
 */
public class SpanTokensHelper {

}
