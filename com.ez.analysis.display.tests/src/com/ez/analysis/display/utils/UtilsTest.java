package com.ez.analysis.display.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class UtilsTest {

    @Test
    public void shortTextIsKept() {
        assertEquals("abc (x)", Utils.truncateTextIfNecessary("abc (x)"));
    }
}
