// Stand-in for Brigadier's BuiltInExceptions (English texts as Minecraft shows them), so this project runs here without the game.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * As in the interface, this provider has no float or long errors, which Brigadier's
 * BuiltInExceptions offers.
 */
public class BuiltInExceptions implements BuiltInExceptionProvider {
    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String before, String after) {
        return new DynamicCommandExceptionType(arg -> new LiteralMessage(before + arg + after));
    }

    private static Dynamic2CommandExceptionType bound(String kind, String relation) {
        return new Dynamic2CommandExceptionType((found, limit) ->
                new LiteralMessage(kind + " must not be " + relation + " than " + limit + ", found " + found));
    }

    private static final Dynamic2CommandExceptionType DOUBLE_TOO_LOW = bound("Double", "less");
    private static final Dynamic2CommandExceptionType DOUBLE_TOO_HIGH = bound("Double", "more");
    private static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = bound("Integer", "less");
    private static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = bound("Integer", "more");
    private static final DynamicCommandExceptionType LITERAL_INCORRECT = dynamic("Expected literal ", "");
    private static final SimpleCommandExceptionType EXPECTED_START_OF_QUOTE = simple("Expected quote to start a string");
    private static final SimpleCommandExceptionType EXPECTED_END_OF_QUOTE = simple("Unclosed quoted string");
    private static final DynamicCommandExceptionType INVALID_ESCAPE = dynamic("Invalid escape sequence '\\", "' in quoted string");
    private static final DynamicCommandExceptionType INVALID_BOOL =
            dynamic("Invalid boolean, expected 'true' or 'false' but found '", "'");
    private static final DynamicCommandExceptionType INVALID_INT = dynamic("Invalid integer '", "'");
    private static final SimpleCommandExceptionType EXPECTED_INT = simple("Expected integer");
    private static final DynamicCommandExceptionType INVALID_DOUBLE = dynamic("Invalid double '", "'");
    private static final SimpleCommandExceptionType EXPECTED_DOUBLE = simple("Expected double");
    private static final SimpleCommandExceptionType EXPECTED_BOOL = simple("Expected boolean");
    private static final DynamicCommandExceptionType EXPECTED_SYMBOL = dynamic("Expected '", "'");
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = simple("Unknown command");
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");
    private static final DynamicCommandExceptionType PARSE_EXCEPTION = dynamic("Could not parse command: ", "");

    @Override public Dynamic2CommandExceptionType doubleTooLow() { return DOUBLE_TOO_LOW; }
    @Override public Dynamic2CommandExceptionType doubleTooHigh() { return DOUBLE_TOO_HIGH; }
    @Override public Dynamic2CommandExceptionType integerTooLow() { return INTEGER_TOO_LOW; }
    @Override public Dynamic2CommandExceptionType integerTooHigh() { return INTEGER_TOO_HIGH; }
    @Override public DynamicCommandExceptionType literalIncorrect() { return LITERAL_INCORRECT; }
    @Override public SimpleCommandExceptionType readerExpectedStartOfQuote() { return EXPECTED_START_OF_QUOTE; }
    @Override public SimpleCommandExceptionType readerExpectedEndOfQuote() { return EXPECTED_END_OF_QUOTE; }
    @Override public DynamicCommandExceptionType readerInvalidEscape() { return INVALID_ESCAPE; }
    @Override public DynamicCommandExceptionType readerInvalidBool() { return INVALID_BOOL; }
    @Override public DynamicCommandExceptionType readerInvalidInt() { return INVALID_INT; }
    @Override public SimpleCommandExceptionType readerExpectedInt() { return EXPECTED_INT; }
    @Override public DynamicCommandExceptionType readerInvalidDouble() { return INVALID_DOUBLE; }
    @Override public SimpleCommandExceptionType readerExpectedDouble() { return EXPECTED_DOUBLE; }
    @Override public SimpleCommandExceptionType readerExpectedBool() { return EXPECTED_BOOL; }
    @Override public DynamicCommandExceptionType readerExpectedSymbol() { return EXPECTED_SYMBOL; }
    @Override public SimpleCommandExceptionType dispatcherUnknownCommand() { return UNKNOWN_COMMAND; }
    @Override public SimpleCommandExceptionType dispatcherUnknownArgument() { return UNKNOWN_ARGUMENT; }
    @Override public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return EXPECTED_SEPARATOR; }
    @Override public DynamicCommandExceptionType dispatcherParseException() { return PARSE_EXCEPTION; }
}
