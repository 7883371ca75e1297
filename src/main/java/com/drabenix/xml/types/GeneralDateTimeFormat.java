package com.drabenix.xml.types;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * Date and time formats: the lexical forms of xs:dateTime, xs:date and
 * xs:time, and a lenient reading of the dates and times that English text
 * writes, such as <code>12/25/2008</code>, <code>25.12.2008</code>,
 * <code>Dec 25th, 2008</code>, <code>10:30pm</code> or
 * <code>2008-12-25T10:30:00Z</code>.
 */
public final class GeneralDateTimeFormat
{
   /** What {@link #millis(TypedValue, int)} returns for an invalid value. */
   static final long INVALID = Long.MIN_VALUE;

   private static final String DATE =
      "(?<sign>-?)(?<year>[1-9][0-9]{4,7}|[0-9]{4})-(?<month>[0-9]{2})-(?<day>[0-9]{2})";

   private static final String TIME =
      "(?<hour>[0-9]{2}):(?<minute>[0-9]{2}):(?<second>[0-9]{2})(?:\\.(?<fraction>[0-9]+))?";

   private static final String ZONE = "(?<zone>Z|[+-][0-9]{2}:[0-9]{2})?";

   private static final Pattern DATE_TIME_FORM = TypedValue.collapsed( DATE + 'T' + TIME + ZONE);

   private static final Pattern DATE_FORM = TypedValue.collapsed( DATE + ZONE);

   private static final Pattern TIME_FORM = TypedValue.collapsed( TIME + ZONE);

   private static final String[] MONTHS = {
      "january", "february", "march", "april", "may", "june", "july", "august", "september",
      "october", "november", "december"
   };

   private static final String[] WEEKDAYS = {
      "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"
   };

   private GeneralDateTimeFormat()
   {
   }

   /**
    * Read a date, a time or both from a text into an xs:dateTime value, in
    * its lexical form.  A missing date is 1970-01-01, a missing day the first
    * of the month, a missing year 1970 and a missing time midnight; a text
    * that holds neither a full date, a month name nor a time leaves the
    * target empty, and so does any text that is not a date or time.
    */
   public static void parse( XSDateTime target, CharArrayReference text)
   {
      int[] numbers = new int[4];
      int[] digits = new int[4];
      int count = 0;
      char separator = 0;
      int month = 0;
      int hour = -1;
      int minute = 0;
      int second = 0;
      String fraction = "";
      String zone = "";
      int half = 0;
      int length = text.length();

      target.makeEmpty();
      for (int i = 0; i < length;)
      {
         char c = text.charAt( i);
         int start = i;

         if (isDigit( c))
         {
            while (i < length && isDigit( text.charAt( i)))
            {
               i++;
            }
            if (i - start > 9)
            {
               return;
            }
            int value = Integer.parseInt( text.subSequence( start, i).toString());

            if (i < length && text.charAt( i) == ':' && hour < 0)
            {
               hour = value;
               minute = twoDigits( text, ++i);
               if (minute < 0)
               {
                  return;
               }
               i += 2;
               if (i < length && text.charAt( i) == ':')
               {
                  second = twoDigits( text, ++i);
                  if (second < 0)
                  {
                     return;
                  }
                  i += 2;
                  if (i + 1 < length && text.charAt( i) == '.' && isDigit( text.charAt( i + 1)))
                  {
                     start = ++i;
                     while (i < length && isDigit( text.charAt( i)))
                     {
                        i++;
                     }
                     fraction = "." + text.subSequence( start, i);
                  }
               }
               if (i + 2 < length && (text.charAt( i) == '+' || text.charAt( i) == '-'))
               {
                  int zoneHours = twoDigits( text, i + 1);
                  int zoneMinutes = 0;

                  if (zoneHours < 0)
                  {
                     return;
                  }
                  start = i;
                  i += 3;
                  if (i < length && text.charAt( i) == ':')
                  {
                     i++;
                  }
                  if (i < length && isDigit( text.charAt( i)))
                  {
                     zoneMinutes = twoDigits( text, i);
                     if (zoneMinutes < 0)
                     {
                        return;
                     }
                     i += 2;
                  }
                  zone = String.format( Locale.ROOT, "%c%02d:%02d", text.charAt( start), zoneHours, zoneMinutes);
               }
            }
            else if (count < numbers.length)
            {
               numbers[count] = value;
               digits[count++] = i - start;
            }
            else
            {
               return;
            }
         }
         else if (Character.isLetter( c))
         {
            while (i < length && Character.isLetter( text.charAt( i)))
            {
               i++;
            }
            String word = text.subSequence( start, i).toString().toLowerCase( Locale.ROOT);

            if ((word.equals( "a") || word.equals( "p"))
                && i + 1 < length && text.charAt( i) == '.'
                && Character.toLowerCase( text.charAt( i + 1)) == 'm')
            {
               word += "m";
               i += 2;
            }
            if (word.equals( "am") || word.equals( "pm"))
            {
               if (half != 0)
               {
                  return;
               }
               half = word.equals( "am") ? 1 : 2;
               if (hour < 0 && count > 0)
               {
                  hour = numbers[--count];
               }
            }
            else if (word.equals( "z") || word.equals( "utc") || word.equals( "gmt"))
            {
               zone = "Z";
            }
            else if (indexOfName( MONTHS, word) >= 0)
            {
               if (month != 0)
               {
                  return;
               }
               month = indexOfName( MONTHS, word) + 1;
            }
            else if (indexOfName( WEEKDAYS, word) < 0
                     && !word.equals( "t") && !word.equals( "st") && !word.equals( "nd")
                     && !word.equals( "rd") && !word.equals( "th"))
            {
               return;
            }
         }
         else if (Character.isWhitespace( c) || c == ',' || c == '/' || c == '-' || c == '.')
         {
            if (separator == 0 && count > 0 && c != ',' && !Character.isWhitespace( c))
            {
               separator = c;
            }
            i++;
         }
         else
         {
            return;
         }
      }

      int year = 1970;
      int day = 1;

      if (month != 0)
      {
         if (count >= 3)
         {
            return;
         }
         // With a month name, a number of four digits or above 31 is the year.
         int yearIndex = count == 2 ? (digits[0] > 2 ? 0 : 1)
                         : count == 1 && (digits[0] > 2 || numbers[0] > 31) ? 0 : -1;

         for (int n = 0; n < count; n++)
         {
            if (n == yearIndex)
            {
               year = toYear( numbers[n], digits[n]);
            }
            else
            {
               day = numbers[n];
            }
         }
      }
      else if (count == 3)
      {
         // Year first when it has more than two digits, then month and day;
         // otherwise day first with dots and month first with other separators.
         boolean yearFirst = digits[0] > 2;
         boolean dayFirst = !yearFirst && separator == '.';

         year = toYear( numbers[yearFirst ? 0 : 2], digits[yearFirst ? 0 : 2]);
         month = numbers[yearFirst || dayFirst ? 1 : 0];
         day = numbers[yearFirst ? 2 : dayFirst ? 0 : 1];
      }
      else if (count == 0 && hour >= 0)
      {
         month = 1;
      }
      else
      {
         return;
      }
      if (hour < 0)
      {
         hour = 0;
      }
      else if (half != 0)
      {
         if (hour < 1 || hour > 12)
         {
            return;
         }
         hour = hour % 12 + (half == 2 ? 12 : 0);
      }
      target.attach( new CharString( String.format( Locale.ROOT, "%04d-%02d-%02dT%02d:%02d:%02d%s%s",
                                                    year, month, day, hour, minute, second,
                                                    fraction, zone)));
      if (!target.validate( null))
      {
         target.makeEmpty();
      }
   }

   /**
    * Get the instant of an xs:dateTime, xs:date or xs:time value, in
    * milliseconds since 1970-01-01T00:00:00Z; a value without a timezone is
    * taken as UTC, and a time as of 1970-01-01.
    *
    * @param typeId {@link TypedValue#TYPE_DATE_TIME},
    *        {@link TypedValue#TYPE_DATE} or {@link TypedValue#TYPE_TIME}
    * @return the instant, or {@link #INVALID} when the value is not of the
    *         type
    */
   static long millis( TypedValue value, int typeId)
   {
      boolean hasDate = typeId != TypedValue.TYPE_TIME;
      boolean hasTime = typeId != TypedValue.TYPE_DATE;
      Matcher m = value.match( hasDate ? hasTime ? DATE_TIME_FORM : DATE_FORM : TIME_FORM);
      long millis = 0;

      if (m == null)
      {
         return INVALID;
      }
      if (hasDate)
      {
         int year = Integer.parseInt( m.group( "year"));
         int month = Integer.parseInt( m.group( "month"));
         int day = Integer.parseInt( m.group( "day"));

         if (year == 0 || month < 1 || month > 12)
         {
            return INVALID;
         }
         if (!m.group( "sign").isEmpty())
         {
            // Year -0001 is the year before 0001: year 0 in ISO counting.
            year = 1 - year;
         }
         if (day < 1 || day > YearMonth.of( year, month).lengthOfMonth())
         {
            return INVALID;
         }
         millis = LocalDate.of( year, month, day).toEpochDay() * 86400000L;
      }
      if (hasTime)
      {
         int hour = Integer.parseInt( m.group( "hour"));
         int minute = Integer.parseInt( m.group( "minute"));
         int second = Integer.parseInt( m.group( "second"));
         String fraction = m.group( "fraction") == null ? "000" : m.group( "fraction") + "00";

         if (minute > 59 || second > 59 || hour > 24
             || hour == 24 && (minute != 0 || second != 0 || !fraction.matches( "0*")))
         {
            return INVALID;
         }
         millis += ((hour * 60L + minute) * 60 + second) * 1000 + Integer.parseInt( fraction.substring( 0, 3));
      }
      String zone = m.group( "zone");
      if (zone != null && !zone.equals( "Z"))
      {
         int hours = Integer.parseInt( zone.substring( 1, 3));
         int minutes = Integer.parseInt( zone.substring( 4, 6));

         if (hours > 14 || minutes > 59 || hours == 14 && minutes != 0)
         {
            return INVALID;
         }
         millis -= (zone.charAt( 0) == '-' ? -60000L : 60000L) * (hours * 60 + minutes);
      }
      return millis;
   }

   private static boolean isDigit( char c)
   {
      return c >= '0' && c <= '9';
   }

   /**
    * Read two digits at an index, -1 when there are not two.
    */
   private static int twoDigits( CharSequence text, int index)
   {
      return index + 1 < text.length() && isDigit( text.charAt( index))
             && isDigit( text.charAt( index + 1))
             ? (text.charAt( index) - '0') * 10 + text.charAt( index + 1) - '0'
             : -1;
   }

   /**
    * Find the name of which a word of at least three letters is the start.
    */
   private static int indexOfName( String[] names, String word)
   {
      for (int n = 0; word.length() >= 3 && n < names.length; n++)
      {
         if (names[n].startsWith( word))
         {
            return n;
         }
      }
      return -1;
   }

   /**
    * Get the year that a number of some digits writes: two digits or less
    * stand for 1950 to 2049.
    */
   private static int toYear( int number, int digits)
   {
      return digits > 2 ? number : number + (number < 50 ? 2000 : 1900);
   }
}
