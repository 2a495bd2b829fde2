/*
 * Pairs HttpEntity with Closeable so request content can be closed explicitly.
 */
package com.elsatia.common.apache.http.entity;

import java.io.Closeable;

import org.apache.http.HttpEntity;

public interface CloseableHttpEntity extends Closeable, HttpEntity {
}
