/*
 * Declares a public class in this package with no members.
 */
package com.melvirex.myreef.webservices;

public class Notification {

}
