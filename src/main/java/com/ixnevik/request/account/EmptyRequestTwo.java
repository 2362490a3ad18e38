/*
 * Defines another empty public class, with no members and no declared parent type.
 */
package com.ixnevik.request.account;

public class EmptyRequestTwo
{
}
