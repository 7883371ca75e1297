/*
 * Builds best-match output models for full-text filtering, either from a filter URI whose query
 * string carries options or from a FilterAlgorithm's own parameters. Both newInstance paths start
 * from the same defaults and read threshold, limit, rank, fuzzy, length, word-count, scheme and
 * quality. Malformed values are rejected with a StaticException, and the collected values go to a
 * new BestMatch. When fuzzy is left on, the operand is fuzzified before the model is built.
 * parseRangeParam handles the two range-valued options, and getURIs reports the plain and ':all'
 * identifiers.
 */
package com.drabenix.xquery.fulltext.filter.algorithm;

import com.drabenix.error.TLException;
import com.drabenix.util.ArrayIterator;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.xml.types.XSBoolean;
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
 * This ranking algorithm outputs nodes with highest scores.
 */
public class BestMatchAlgorithm extends FTFilterAlgorithm
{
    /**
     * Identifier the algorithm answers to; a URI without the ':all' suffix leaves
     * chunksAreContexts false in the URI-based newInstance.
     */
    public static final CharArrayReference URI = new CharString("xquery:fulltext:filter:best");

    /**
     * Same algorithm with the ':all' suffix, which makes the URI-based newInstance pass
     * chunksAreContexts as true.
     */
    public static final CharArrayReference URI_ALL
        = new CharString("xquery:fulltext:filter:best:all");

    /**
     * Shared object returned by getInstance; the class has no instance fields, so one object can
     * serve every call.
     */
    private static final BestMatchAlgorithm INSTANCE
        = new BestMatchAlgorithm();

    private static final int DEFAULT_MIN_WORD_COUNT = 0;
    private static final int DEFAULT_MAX_WORD_COUNT = Integer.MAX_VALUE;

    private static final int DEFAULT_LIMIT = 201;

    @Override
    public Iterator<CharArrayReference> getURIs()
    {
        // Both identifiers are returned so that register maps each of them to this algorithm.
        return new ArrayIterator(new CharArrayReference [] { URI, URI_ALL });
    }

    @Override
    public FTFilter.OutputModel newInstance(QueryRuntime runtime, FTFilter filter, FTOperand operand, CharArrayReference uri) throws TLException
    {
        // Defaults used when an option is absent or empty: threshold -1, ranking off, fuzzy on,
        // limit 201, and open length and word-count ranges.
        int threshold = -1;
        boolean rank = false;
        boolean fuzzy = true;
        int [] range = new int[2];
        int minChunkLength = 0;
        int maxChunkLength = Integer.MAX_VALUE;
        int minWordCount = DEFAULT_MIN_WORD_COUNT;
        int maxWordCount = DEFAULT_MAX_WORD_COUNT;
        int limit = DEFAULT_LIMIT;
        boolean chunksAreContexts;
        CharArrayReference scheme = null;
        FTQualityModel qualityModel = null;

        // Options follow the first '?'; a '?' at index 0 counts as no options, since only pos > 0
        // enters the parsing branch.
        int pos = uri.indexOf('?');

        if (pos > 0) {
            // Compares the four characters right before '?' with ':all', e.g. in
            // xquery:fulltext:filter:best:all?limit=10 the '?' is at index 31, so indices 27 to 30
            // are checked.
            chunksAreContexts = Strings.equalsSubsequence(uri, pos - ALL.length(), pos, ALL);
            URLParams p = new URLParams(uri.getSubSequence(pos + 1, uri.length()));

            // Integer and boolean options share one pattern: a missing or empty value keeps the
            // default, a value that fails validation throws, and otherwise the parsed value
            // replaces the default.
            XSInteger param = p.getIntegerParam("threshold");

            if (param != null && !param.isEmpty())
            {
                if (!param.validate(null))
                {
                    throw StaticException.invalidOptionValue(param.toString(), "threshold", "(1-...)");
                }

                threshold = param.getIntegerValue();
            }

            param = p.getIntegerParam("limit");

            if (param != null && !param.isEmpty())
            {
                if (!param.validate(null))
                {
                    throw StaticException.invalidOptionValue(param.toString(), "limit", "(1-...)");
                }

                limit = param.getIntegerValue();
            }

            XSBoolean bool = p.getBooleanParam("rank");

            if (bool != null && !bool.isEmpty())
            {
                if (!bool.validate(null))
                {
                    throw StaticException.invalidOptionValue(bool.toString(), "rank", "true|false|1|0");
                }

                rank = bool.getBooleanValue();
            }

            bool = p.getBooleanParam("fuzzy");

            if (bool != null && !bool.isEmpty())
            {
                if (!bool.validate(null))
                {
                    throw StaticException.invalidOptionValue(bool.toString(), "fuzzy", "true|false|1|0");
                }

                fuzzy = bool.getBooleanValue();
            }

            // One range array serves both range options; parseRangeParam refills it with the given
            // defaults first, so word-count never inherits the bounds of length.
            parseRangeParam(p.getParam("length"), "length", range, 0, Integer.MAX_VALUE);
            minChunkLength = range[0];
            maxChunkLength = range[1];


            parseRangeParam(p.getParam("word-count"), "word-count", range, DEFAULT_MIN_WORD_COUNT, DEFAULT_MAX_WORD_COUNT);
            minWordCount = range[0];
            maxWordCount = range[1];

            // An empty scheme value is ignored, leaving scheme null.
            CharArrayReference value = p.getParam("scheme");

            if (value != null && value.length() > 0)
            {
                scheme = value;
            }

            // An absent value or the value false means no quality model; any other name must be
            // known to FTQualityModels, or the option is rejected together with the list of known
            // names.
            value = p.getParam("quality");

            if (value != null && !value.equals("false"))
            {
                qualityModel = FTQualityModels.getInstance(value);

                if (qualityModel == null)
                {
                    throw StaticException.invalidOptionValue(value.toString(), "quality", FTQualityModels.enumerate());
                }
            }
        }
        else
        {
            // Without options, the whole URI is checked for the ':all' suffix.
            chunksAreContexts = Strings.endsWith(uri, ALL);
        }

        // Fuzzy defaults to true, so the operand is fuzzified even when the option was never
        // given.
        if (fuzzy)
        {
            operand.fuzzify(Double.NEGATIVE_INFINITY);
        }

        return new BestMatch(filter, operand, threshold, rank, minChunkLength, maxChunkLength, minWordCount, maxWordCount, limit, chunksAreContexts, scheme, qualityModel);
    }

    /**
     * Same option handling as the URI-based variant, but the values come from the
     * FilterAlgorithm's parameters, and chunks are never treated as contexts because there is no
     * URI suffix to inspect.
     */
    @Override
    public FTFilter.OutputModel newInstance(QueryRuntime runtime, FTFilter filter, FTOperand operand, FilterAlgorithm algorithm) throws TLException
    {
        int threshold = -1;
        boolean rank = false;
        boolean fuzzy = true;
        int [] range = new int[2];
        int minChunkLength = 0;
        int maxChunkLength = Integer.MAX_VALUE;
        int minWordCount = DEFAULT_MIN_WORD_COUNT;
        int maxWordCount = DEFAULT_MAX_WORD_COUNT;
        int limit = DEFAULT_LIMIT;
        CharArrayReference scheme = null;
        FTQualityModel qualityModel = null;

        XSInteger param = algorithm.getIntegerParam("threshold");

        if (param != null && !param.isEmpty())
        {
            if (!param.validate(null))
            {
                throw StaticException.invalidOptionValue(param.toString(), "threshold", "(1-...)");
            }

            threshold = param.getIntegerValue();
        }

        param = algorithm.getIntegerParam("limit");

        if (param != null && !param.isEmpty())
        {
            if (!param.validate(null))
            {
                throw StaticException.invalidOptionValue(param.toString(), "limit", "(1-...)");
            }

            limit = param.getIntegerValue();
        }

        XSBoolean bool = algorithm.getBooleanParam("rank");

        if (bool != null && !bool.isEmpty())
        {
            if (!bool.validate(null))
            {
                throw StaticException.invalidOptionValue(bool.toString(), "rank", "true|false|1|0");
            }

            rank = bool.getBooleanValue();
        }

        bool = algorithm.getBooleanParam("fuzzy");

        if (bool != null && !bool.isEmpty())
        {
            if (!bool.validate(null))
            {
                throw StaticException.invalidOptionValue(bool.toString(), "fuzzy", "true|false|1|0");
            }

            fuzzy = bool.getBooleanValue();
        }

        parseRangeParam(algorithm.getParam("length"), "length", range, 0, Integer.MAX_VALUE);
        minChunkLength = range[0];
        maxChunkLength = range[1];


        parseRangeParam(algorithm.getParam("word-count"), "word-count", range, DEFAULT_MIN_WORD_COUNT, DEFAULT_MAX_WORD_COUNT);
        minWordCount = range[0];
        maxWordCount = range[1];

        CharArrayReference value = algorithm.getParam("scheme");

        if (value != null && value.length() > 0)
        {
            scheme = value;
        }

        value = algorithm.getParam("quality");

        if (value != null && !value.equals("false"))
        {
            qualityModel = FTQualityModels.getInstance(value);

            if (qualityModel == null)
            {
                throw StaticException.invalidOptionValue(value.toString(), "quality", FTQualityModels.enumerate());
            }
        }

        if (fuzzy)
        {
            operand.fuzzify(Double.NEGATIVE_INFINITY);
        }

        return new BestMatch(filter, operand, threshold, rank, minChunkLength, maxChunkLength, minWordCount, maxWordCount, limit, false, scheme, qualityModel);
    }

    /**
     * Returns the shared object instead of creating a new one.
     */
    public static BestMatchAlgorithm getInstance()
    {
        return INSTANCE;
    }

    /**
     * Parses min-max, min-, -max, a lone max, or a single dash into range[0] and range[1], using
     * defAbsMin and defMax for any half left open. A lone number sets only the upper bound: 7
     * gives defAbsMin..7, 10-20 gives 10..20 and 10- gives 10..defMax. The first '-' splits the
     * value, so -5 is read as an open lower bound with maximum 5, not as a negative number. A null
     * or empty value leaves the defaults in place.
     */
    private static void parseRangeParam(CharArrayReference rangeValue, String paramName, int [] range, int defAbsMin, int defMax)
        throws TLException
    {
        boolean valid = true;

        // Defaults are written first, so an absent option and any half left open both end up with
        // them.
        range[0] = defAbsMin;
        range[1] = defMax;

        if (rangeValue != null && rangeValue.length() > 0)
        {
            int len = rangeValue.length();
            int pos = rangeValue.indexOf('-');

            // No dash: the whole value must be a single integer, which becomes the maximum.
            if (pos < 0 || pos > len)
            {
                XSInteger param = new XSInteger(rangeValue);

                if (param.validate(null))
                {
                    range[1] = param.getIntegerValue();
                }
                else
                {
                    valid = false;
                    throw StaticException.invalidOptionValue(rangeValue.toString(), paramName, "(<integer>?-<integer>?)");
                }
            }
            else
            {
                // A dash at index 0 means the lower half is empty and keeps its default.
                if (pos > 0)
                {
                    // Reads the characters before the dash straight from the backing array,
                    // starting at the reference's offset.
                    XSInteger param = new XSInteger(rangeValue.getArray(), rangeValue.getOffset(), pos);

                    if (param.validate(null))
                    {
                        range[0] = param.getIntegerValue();
                    }
                    else
                    {
                        valid = false;
                    }
                }
                else
                {
                    range[0] = defAbsMin;
                }

                // Steps past the dash; if the dash was the last character, the upper half is
                // empty, e.g. for 10- pos becomes 3, which equals len.
                ++pos;

                if (pos < len)
                {
                    XSInteger param = new XSInteger(rangeValue.getArray(), rangeValue.getOffset() + pos, len - pos);

                    if (param.validate(null))
                    {
                        range[1] = param.getIntegerValue();
                    }
                    else
                    {
                        valid = false;
                    }
                }
                else
                {
                    range[1] = defMax;
                }

                // Both halves are parsed before failing, so the error always reports the whole
                // value, as for x-y or 5-x.
                if (!valid)
                {
                    throw StaticException.invalidOptionValue(rangeValue.toString(), paramName, "(<integer>?-<integer>?)");
                }
            }
        }
    }
}
