/*
 * Splits the part of a URI after '?' into name and value pairs and answers lookups by name. The
 * pairs lie flat in one list, name then value, and a segment without '=' gets a null value. Typed
 * lookups fill a fresh XSInteger or XSBoolean from the first pair with the name, while the plain
 * lookup returns the value of the last one.
 */
package com.drabenix.xquery.fulltext.filter.algorithm;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSInteger;

import java.util.ArrayList;
import java.util.List;

/**
 * For internal use only.
 */
class URLParams
{
    /**
     * Even indices hold names; odd indices hold their values, or null.
     */
    private final List<CharArrayReference> m_pairs
        = new ArrayList<CharArrayReference>();

    URLParams(CharArrayReference params)
    {
        parse(params);
    }

    final XSInteger getIntegerParam(String name)
    {
        return (XSInteger) getParam(name, new XSInteger());
    }

    final XSBoolean getBooleanParam(String name)
    {
        return (XSBoolean) getParam(name, new XSBoolean());
    }

    /**
     * The loop has no break, so for a=1&a=2 this returns 2; a name without '=' and a missing name
     * both give null.
     */
    CharArrayReference getParam(String name)
    {
        CharArrayReference value = null;

        for (int i = 0, len = m_pairs.size(); i < len; i += 2)
        {
            if (m_pairs.get(i).equals(name))
            {
                value = m_pairs.get(i + 1);
            }
        }

        return value;
    }

    /**
     * Stops at the first match; a null value makes value empty, which callers treat like an absent
     * option.
     */
    private TypedValue getParam(String name, TypedValue value)
    {
        TypedValue tv = null;

        for (int i = 0, len = m_pairs.size(); i < len; i += 2)
        {
            if (m_pairs.get(i).equals(name))
            {
                tv = value;

                CharArrayReference val = m_pairs.get(i + 1);

                if (val == null)
                {
                    value.makeEmpty();
                }
                else
                {
                    value.attach(val);
                }

                break;
            }
        }

        return tv;
    }

    /**
     * For example, a=1&b&c= gives a, 1, b, null, c and an empty value; an empty string adds
     * nothing, and a trailing '&' ends the loop without an extra pair.
     */
    private void parse(CharArrayReference params)
    {
        for (int i = 0, end = params.length(), len = end; i < len; i = end + 1)
        {
            end = params.indexOf('&', i);

            if (end < 0)
            {
                end = len;
            }

            // '=' is searched from the segment start, so one found past the next '&' belongs to a
            // later segment and is ignored here.
            int pos = params.indexOf('=', i);

            if (pos >= 0 && pos < end)
            {
                m_pairs.add(params.getSubSequence(i, pos));
                m_pairs.add(params.getSubSequence(pos + 1, end));
            }
            else
            {
                m_pairs.add(params.getSubSequence(i, end));
                m_pairs.add(null);
            }
        }
    }
}
