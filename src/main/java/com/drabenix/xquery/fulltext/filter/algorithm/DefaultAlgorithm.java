/*
 * Builds DefaultOutputModel instances from a filter URI or from a FilterAlgorithm. Either path
 * reads three options: scheme; quality, which picks an FTQualityModel by name; and length, a chunk
 * length range written as min-max, min-, -max or a lone maximum. The URI path also derives
 * chunksAreContexts from an ':all' suffix before the query string, while the FilterAlgorithm path
 * always passes false. Unlike the best-match algorithm, the operand is never fuzzified or
 * otherwise touched.
 */
package com.drabenix.xquery.fulltext.filter.algorithm;

import com.drabenix.error.TLException;
import com.drabenix.util.ArrayIterator;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.StaticException;
import com.drabenix.xquery.fulltext.filter.FTFilter;
import com.drabenix.xquery.fulltext.filter.FilterAlgorithm;
import com.drabenix.xquery.fulltext.operand.FTOperand;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.fulltext.quality.FTQualityModels;

import java.util.Iterator;

/**
 * This filter algorithm implements the semantics of the XQuery/Full Text
 * specification.
 */
public class DefaultAlgorithm extends FTFilterAlgorithm
{
    /**
     * Plain identifier; the ':all' form in URI_ALL turns chunksAreContexts on in the URI-based
     * newInstance.
     */
    public static final CharArrayReference URI
        = new CharString("xquery:fulltext:filter:default");

    public static final CharArrayReference URI_ALL
        = new CharString("xquery:fulltext:filter:default:all");

    private static final DefaultAlgorithm INSTANCE = new DefaultAlgorithm();

    @Override
    public Iterator<CharArrayReference> getURIs()
    {
        return new ArrayIterator(new CharArrayReference [] { URI, URI_ALL });
    }

    /**
     * Reads options only from the text after the first '?'. With no '?', or a '?' at index 0,
     * every option keeps its default: no scheme, no quality model and lengths from 0 to
     * Integer.MAX_VALUE.
     */
    @Override
    public FTFilter.OutputModel newInstance(QueryRuntime runtime, FTFilter filter, FTOperand operand, CharArrayReference uri) throws TLException
    {
        CharArrayReference scheme = null;
        boolean chunksAreContexts;

        FTQualityModel qualityModel = null;
        int minChunkLength = 0;
        int maxChunkLength = Integer.MAX_VALUE;

        int pos = uri.indexOf('?');

        if (pos > 0) {
            URLParams p = new URLParams(uri.getSubSequence(pos + 1, uri.length()));

            // Scheme is taken as given, so an empty value is passed on as an empty reference
            // rather than null, and a name without '=' yields null.
            scheme = p.getParam("scheme");

            CharArrayReference param = p.getParam("quality");

            // An absent value or false disables quality; an unknown name fails with the list from
            // FTQualityModels.enumerate().
            if (param != null && !param.equals("false"))
            {
                qualityModel = FTQualityModels.getInstance(param);

                if (qualityModel == null)
                {
                    throw StaticException.invalidOptionValue(param.toString(), "quality", FTQualityModels.enumerate());
                }
            }

            // Same range syntax as in the best-match algorithm with defaults 0 and
            // Integer.MAX_VALUE: 5-40 gives 5..40, -40 gives 0..40, 5- gives 5..Integer.MAX_VALUE
            // and a lone 40 gives 0..40.
            param = p.getParam("length");

            if (param != null && param.length() > 0)
            {
                boolean valid = true;
                int len = param.length();
                // pos is reused here for the dash index, which is why the position of '?' is
                // searched again further down.
                pos = param.indexOf('-');

                // With no dash, the value is a single maximum.
                if (pos < 0 || pos > len)
                {
                    XSInteger intParam = new XSInteger(param);

                    if (intParam.validate(null))
                    {
                        maxChunkLength = intParam.getIntegerValue();
                    }
                    else
                    {
                        throw StaticException.invalidOptionValue(param.toString(), "length", "(<integer>?-<integer>?)");
                    }
                }
                else
                {
                    if (pos > 0)
                    {
                        XSInteger intParam = new XSInteger(param.getArray(), param.getOffset(), pos);

                        if (intParam.validate(null))
                        {
                             minChunkLength = intParam.getIntegerValue();
                        }
                        else
                        {
                            valid = false;
                        }
                    }
                    else
                    {
                        minChunkLength = 0;
                    }

                    // Steps past the dash; when the dash was the last character, the maximum stays
                    // open.
                    ++pos;

                    if (pos < len)
                    {
                        XSInteger intParam = new XSInteger(param.getArray(), param.getOffset()+pos, len-pos);

                        if (intParam.validate(null))
                        {
                             maxChunkLength = intParam.getIntegerValue();
                        }
                        else
                        {
                            valid = false;
                        }
                    }
                    else
                    {
                        maxChunkLength = Integer.MAX_VALUE;
                    }

                    // Both halves are checked before throwing, so the message shows the full
                    // value.
                    if (!valid)
                    {
                        throw StaticException.invalidOptionValue(param.toString(), "length", "(<integer>?-<integer>?)");
                    }
                }
            }
        }

        // The suffix is looked for before any '?' parameters, as in the best-match algorithm.
        int query = uri.indexOf('?');
        // For example, in xquery:fulltext:filter:default:all?quality=x the '?' is at index 34, and
        // indices 30 to 33 must hold ':all'.
        chunksAreContexts = query < 0 ? Strings.endsWith(uri, ALL)
                                      : Strings.equalsSubsequence(uri, query - ALL.length(), query, ALL);

        return new DefaultOutputModel(filter, qualityModel, chunksAreContexts, minChunkLength, maxChunkLength, scheme);
    }

    /**
     * Same quality and length handling, read from the FilterAlgorithm's parameters; chunks are
     * never treated as contexts, and scheme is passed through exactly as getParam returns it.
     */
    @Override
    public FTFilter.OutputModel newInstance(QueryRuntime runtime, FTFilter filter, FTOperand operand, FilterAlgorithm algorithm) throws TLException
    {
        CharArrayReference scheme = algorithm.getParam("scheme");

        FTQualityModel qualityModel = null;
        int minChunkLength = 0;
        int maxChunkLength = Integer.MAX_VALUE;

        CharArrayReference param = algorithm.getParam("quality");

        if (param != null && !param.equals("false"))
        {
            qualityModel = FTQualityModels.getInstance(param);

            if (qualityModel == null)
            {
                throw StaticException.invalidOptionValue(param.toString(), "quality", FTQualityModels.enumerate());
            }
        }

        param = algorithm.getParam("length");

        if (param != null && param.length() > 0)
        {
            boolean valid = true;
            int len = param.length();
            int pos = param.indexOf('-');

            if (pos < 0 || pos > len)
            {
                XSInteger intParam = new XSInteger(param);

                if (intParam.validate(null))
                {
                    maxChunkLength = intParam.getIntegerValue();
                }
                else
                {
                    throw StaticException.invalidOptionValue(param.toString(), "length", "(<integer>?-<integer>?)");
                }
            }
            else
            {
                if (pos > 0)
                {
                    XSInteger intParam = new XSInteger(param.getArray(), param.getOffset(), pos);

                    if (intParam.validate(null))
                    {
                         minChunkLength = intParam.getIntegerValue();
                    }
                    else
                    {
                        valid = false;
                    }
                }
                else
                {
                    minChunkLength = 0;
                }

                ++pos;

                if (pos < len)
                {
                    XSInteger intParam = new XSInteger(param.getArray(), param.getOffset()+pos, len-pos);

                    if (intParam.validate(null))
                    {
                         maxChunkLength = intParam.getIntegerValue();
                    }
                    else
                    {
                        valid = false;
                    }
                }
                else
                {
                    maxChunkLength = Integer.MAX_VALUE;
                }

                if (!valid)
                {
                    throw StaticException.invalidOptionValue(param.toString(), "length", "(<integer>?-<integer>?)");
                }
            }
        }

        return new DefaultOutputModel(filter, qualityModel, false, minChunkLength, maxChunkLength, scheme);
    }

    public static DefaultAlgorithm getInstance()
    {
        return INSTANCE;
    }
}
