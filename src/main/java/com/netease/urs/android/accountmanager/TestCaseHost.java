package com.netease.urs.android.accountmanager;

import com.netease.urs.android.accountmanager.test.fragments.BaseTestCaseFragment.TestCase;

/**
 * A screen that offers test cases: each case runs the host's method of that name.
 */
public interface TestCaseHost {

    default TestCase createTestCase(String name, String methodName) {
        return new TestCase(name, methodName);
    }
}
