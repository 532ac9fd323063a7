package com.renriza.model;

/**
 * Holder for a place profile's information. The profile screen creates one and reads nothing from
 * it.
 */
public class InfoProfile {
}
