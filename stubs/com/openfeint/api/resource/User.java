package com.openfeint.api.resource;

/**
 * Stand-in for the OpenFeint service's user (see OpenFeint): its name only.
 */
public class User
{
	public String name;
}
