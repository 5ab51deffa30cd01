package com.kd.One.naviencall.model.datachannel.data;

/**
 * Implementing this alone is not enough: AllowTypeAdditionalData.setData needs a matching
 * instanceof branch.
 */
public interface IAllowTypeAdditionalData
{
    // 인터페이스는 마커 용도로만 사용
}
