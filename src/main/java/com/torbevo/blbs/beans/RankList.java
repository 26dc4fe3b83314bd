/*
 * Holds a single integer rankList value parsed from JSON.
 */
package com.torbevo.blbs.beans;

public class RankList {
    public int rankList;
}
