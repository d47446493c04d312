package com.peltevio.mobileasset.request;

/**
 * POJO class for holding TestServiceConnection request details.
 */
public class TestServiceConnectionRequest extends BaseRequest {

}
