package com.dorvodex.llonline.android.enjoy;

/**
 * One coach. A coach has the same fields as a referee.
 */
public class CoachEnjoy extends RefereeEnjoy {
}
