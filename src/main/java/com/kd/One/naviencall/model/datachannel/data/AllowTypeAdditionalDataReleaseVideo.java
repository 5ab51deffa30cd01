/*
 * Release-video entry with no fields, stored only by its type.
 */
package com.kd.One.naviencall.model.datachannel.data;

public class AllowTypeAdditionalDataReleaseVideo implements IAllowTypeAdditionalData
{
}
