// Stand-in for Brigadier's BuiltInExceptionProvider, so this project runs here without the game.
package com.mojang.brigadier.exceptions;

/**
 * Unlike Brigadier's interface, this one has no float or long errors, such as floatTooLow or
 * readerExpectedLong.
 */
public interface BuiltInExceptionProvider {
    Dynamic2CommandExceptionType doubleTooLow();
    Dynamic2CommandExceptionType doubleTooHigh();
    Dynamic2CommandExceptionType integerTooLow();
    Dynamic2CommandExceptionType integerTooHigh();
    DynamicCommandExceptionType literalIncorrect();
    SimpleCommandExceptionType readerExpectedStartOfQuote();
    SimpleCommandExceptionType readerExpectedEndOfQuote();
    DynamicCommandExceptionType readerInvalidEscape();
    DynamicCommandExceptionType readerInvalidBool();
    DynamicCommandExceptionType readerInvalidInt();
    SimpleCommandExceptionType readerExpectedInt();
    DynamicCommandExceptionType readerInvalidDouble();
    SimpleCommandExceptionType readerExpectedDouble();
    SimpleCommandExceptionType readerExpectedBool();
    DynamicCommandExceptionType readerExpectedSymbol();
    SimpleCommandExceptionType dispatcherUnknownCommand();
    SimpleCommandExceptionType dispatcherUnknownArgument();
    SimpleCommandExceptionType dispatcherExpectedArgumentSeparator();
    DynamicCommandExceptionType dispatcherParseException();
}
