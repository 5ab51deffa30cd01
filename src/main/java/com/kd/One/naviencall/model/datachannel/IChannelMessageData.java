/*
 * Marker type for a DataChannelMessage payload; declares no methods.
 */
package com.kd.One.naviencall.model.datachannel;

public interface IChannelMessageData {
}
