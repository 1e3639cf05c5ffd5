/*
 * Class with no members; its instances carry no data.
 */
package com.dorvovo.launcher;

class EmptyPlaceholder {
}
