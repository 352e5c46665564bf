package com.dorvevik.uploader.csv;

/**
 * How a field's value is written. Only the editorial flag differs: Bit gives 1/0, Text gives
 * yes/no.
 */
public enum CsvType {
    Text,
    Bit,
}
