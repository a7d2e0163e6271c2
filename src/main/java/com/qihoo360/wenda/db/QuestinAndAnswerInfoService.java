/*
 * Declares an empty class with no fields or methods.
 */
package com.qihoo360.wenda.db;

public class QuestinAndAnswerInfoService {
}
