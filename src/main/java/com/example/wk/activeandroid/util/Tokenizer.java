/*
 * Reads an InputStream one character at a time with one character of lookahead. hasNext reads
 * ahead once and keeps the value in mCurrent, flagged by mIsNext. next hands back that kept value,
 * or reads a fresh one when none is pending. skip checks whether the text beginning at the kept
 * character matches a token, and rewinds the stream when it does not.
 */
package com.example.wk.activeandroid.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 词法分析处理类，用于Sql操作语句的词法扫描和分析
 */
public class Tokenizer {

    /**
     * 数据源
     */

    private final InputStream mStream;

    /**
     * 当前扫描的字符
     */
    private int mCurrent;

    /**
     * 是否已预读下一个字符
     */
    private boolean mIsNext;

    public Tokenizer(InputStream in) {
        mStream = in;
    }

    /**
     * 是否还有下一个字符(预读但不消费)
     *
     * @return boolean
     * @throws IOException
     */
    public boolean hasNext() throws IOException {

        // 尚未预读时读取下一个字符
        if (!mIsNext) {
            mIsNext = true;
            mCurrent = mStream.read();
        }

        // -1 is the stream's end marker, so this returns false once the input is used up.
        return mCurrent != -1;

    }

    /**
     * 获取下一个字符
     *
     * @return 下一个字符，流结束时为-1
     * @throws IOException
     */
    public int next() throws IOException {
        if (!mIsNext) {
            mCurrent = mStream.read();
        }
        // Clearing the flag makes the next hasNext or next read a new character instead of
        // returning this one again.
        mIsNext = false;
        return mCurrent;
    }

    /**
     * 尝试跳过指定的字符串：当前字符与其首字符相同且后续字符依次匹配时返回true，
     * 否则将输入流重置到标记处并返回false
     *
     * @param expectedToken 指定的待跳过的字符串
     * @return 如果匹配则返回true
     * @throws IOException
     */

    public boolean skip(String expectedToken) throws IOException {

        // 指定字符串为空或首字符不匹配
        if (expectedToken == null || expectedToken.length() == 0 || expectedToken.charAt(0) != mCurrent) {
            return false;
        }

        // 匹配字符个数
        int n = 1;
        int len = expectedToken.length();
        // The limit len - 1 covers every character read after the kept first one; for example,
        // with "AS" it is mark(1) followed by one read. The stream must support mark and reset, or
        // reset throws IOException.
        mStream.mark(len - 1);
        int ret;

        while (true) {
            if (n >= len) {
                return true;
            }
            ret = mStream.read();
            if (ret == expectedToken.charAt(n)) {
                n++;
            } else {
                mStream.reset();
                return false;
            }

        }
    }

}
