/*
 * Declares an empty public class with no fields or methods.
 */
package com.vellanix.admin.bean;

public class UserListBean
{
}
