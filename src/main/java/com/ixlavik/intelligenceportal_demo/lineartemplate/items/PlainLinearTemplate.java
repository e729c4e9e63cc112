package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;

/**
 * 普通的线性模板
 */
public final class PlainLinearTemplate extends LinearItem2 {
    
}
