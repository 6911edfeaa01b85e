/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.bridato.lcc.cs.user.useruid;

public class Suspend
{

}
