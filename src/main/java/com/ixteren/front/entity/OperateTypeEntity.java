/*
 * Three kinds of list load: initial, pull-up and pull-down.
 */
package com.ixteren.front.entity;

public enum OperateTypeEntity
{
	INIT, PULL_UP, PULL_DOWN;
}
