/*
 * Which ID card sides a review rejected and must be uploaded again.
 */
package com.calviza.beIN.ui.subscribe.documents;

public enum DocumentIDFailedStatus {
    ID_Front,
    ID_Back,
    Both
}
