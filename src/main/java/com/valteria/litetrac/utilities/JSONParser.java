package com.valteria.litetrac.utilities;

/**
 * The older parser, kept because MainActivity still constructs it; every request goes through
 * JSONParserNew.
 */
public class JSONParser
{
}
