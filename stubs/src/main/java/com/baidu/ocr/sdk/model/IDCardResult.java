// Stand-in for Baidu OCR SDK (not served): the result of an ID-card recognition. The refusing
// stand-in never builds one, so it carries no fields.
package com.baidu.ocr.sdk.model;

public class IDCardResult {
}
