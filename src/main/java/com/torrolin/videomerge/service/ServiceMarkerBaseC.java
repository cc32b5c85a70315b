/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.torrolin.videomerge.service;

public abstract class ServiceMarkerBaseC {
}
