package com.gartevik.demolisher.data.vo;

/**
 * Empty type with no fields or behaviour of its own.
 */
public class BuildingConfigVO{
}
