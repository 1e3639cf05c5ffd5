/*
 * Has no fields or methods, so its instances carry no state.
 */
package com.dorvovo.launcher;

class EmptyHolder {
}
