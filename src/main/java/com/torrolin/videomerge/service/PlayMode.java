/*
 * Lists two play modes, SEQUENCE and ONEAFTERANOTHER, with no data or behaviour attached.
 */
package com.torrolin.videomerge.service;

public enum PlayMode {
    SEQUENCE,
    ONEAFTERANOTHER
}
