/*
 * Six public int counters with no behaviour; each starts at zero.
 */
package com.jalvador.prefs;

public class Tally {
   public int first;
   public int second;
   public int third;
   public int fourth;
   public int fifth;
   public int sixth;
}
