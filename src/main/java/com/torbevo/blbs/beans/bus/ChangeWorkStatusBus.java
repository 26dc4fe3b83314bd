/*
 * Fieldless class whose instances carry meaning only by their type.
 */
package com.torbevo.blbs.beans.bus;

public class ChangeWorkStatusBus {
}
