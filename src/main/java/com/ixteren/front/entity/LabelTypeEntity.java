/*
 * Four corner positions: right-down, right-up, left-up and left-down.
 */
package com.ixteren.front.entity;

public enum LabelTypeEntity
{
	RIGHT_DOWN, RIGHT_UP, LEFT_UP, LEFT_DOWN;
}
