// Stand-in for Brigadier's CommandDispatcher, so this project runs here without the game.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.BuiltInExceptionProvider;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final String ARGUMENT_SEPARATOR = " ";
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    private static BuiltInExceptionProvider errors() {
        return CommandSyntaxException.BUILT_IN_EXCEPTIONS;
    }

    /** Adds the command, merging it into an already registered literal of the same name; returns the node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        CommandNode<S> inTree = root.getChild(built.getName());
        // After a merge this returns the older node that stays in the tree; Brigadier returns the
        // freshly built node either way.
        return inTree instanceof LiteralCommandNode ? (LiteralCommandNode<S>) inTree : built;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        CommandContextBuilder<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (context.getNodes().isEmpty()) {
                throw errors().dispatcherUnknownCommand().createWithContext(reader);
            }
            throw errors().dispatcherUnknownArgument().createWithContext(reader);
        }
        Command<S> command = context.getCommand();
        if (command == null) {
            throw errors().dispatcherUnknownCommand().createWithContext(reader);
        }
        // Runs the one command found and returns its result directly; Brigadier also follows
        // redirects and forks and reports each result to a result consumer, none of which happens
        // here.
        return command.run(context.build(reader.getString()));
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(this, source, root, command.getCursor()));
    }

    // Tries the children that could match the next word: a literal of that exact name first, then the arguments in
    // registration order. The first branch that reads all input and ends on a command wins; otherwise the best attempt
    // (complete, else the one that got furthest) is returned so execute() can report a sensible error.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        int start = original.getCursor();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : candidates(node, original)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(original);
            CommandContextBuilder<S> context = contextSoFar.copy();
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw errors().dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand()).withNode(child, StringRange.between(start, reader.getCursor()));
            ParseResults<S> result;
            // Redirect targets are never followed here, unlike Brigadier, which continues parsing
            // at a child's redirect node.
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, context);
            } else {
                result = new ParseResults<>(context, reader, Collections.emptyMap());
            }
            // Brigadier instead parses every candidate and sorts them, putting fully read ones
            // first, then ones without errors. It does not stop early and does not rank by how far
            // a branch read.
            if (isComplete(result) && result.getContext().getCommand() != null) {
                return result;
            }
            if (best == null || isBetter(result, best)) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(contextSoFar, original, errors);
    }

    /**
     * Arguments are tried even when a literal matches, unlike Brigadier, which then tries only
     * that literal.
     */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader) {
        List<CommandNode<S>> literals = new ArrayList<>();
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) {
                arguments.add(child);
            } else if (((LiteralCommandNode<S>) child).matches(reader)) {
                literals.add(child);
            }
        }
        literals.addAll(arguments);
        return literals;
    }

    private static boolean isComplete(ParseResults<?> result) {
        return !result.getReader().canRead() && result.getExceptions().isEmpty();
    }

    private static boolean isBetter(ParseResults<?> a, ParseResults<?> b) {
        if (isComplete(a) != isComplete(b)) {
            return isComplete(a);
        }
        return a.getReader().getCursor() > b.getReader().getCursor();
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    /** Suggests completions for the word under the cursor, from the children of the node parsed just before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> context = parse.getContext();
        CommandNode<S> parent = context.getRootNode();
        int start = context.getRange().getStart();
        for (ParsedCommandNode<S> parsed : context.getNodes()) {
            StringRange range = parsed.getRange();
            if (range.getStart() <= cursor && cursor <= range.getEnd()) {
                start = range.getStart();
                break;
            }
            if (range.getStart() > cursor) {
                break;
            }
            parent = parsed.getNode();
            start = Math.min(range.getEnd() + 1, cursor);
        }
        String full = parse.getReader().getString();
        String truncated = full.substring(0, cursor);
        CommandContext<S> built = context.build(truncated);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            // Children the source cannot use are skipped and runtime failures are swallowed;
            // Brigadier asks every child and only absorbs CommandSyntaxException.
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                futures.add(child.listSuggestions(built, new SuggestionsBuilder(truncated, start))
                        .exceptionally(e -> Suggestions.empty().join()));
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // a failing provider just contributes nothing
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(v -> {
            List<Suggestions> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures) {
                all.add(future.join());
            }
            return Suggestions.merge(full, all);
        });
    }

    /** Console helper: the completions for the last word of the input, as plain strings. */
    public List<String> suggest(String input, S source) {
        List<String> texts = new ArrayList<>();
        for (Suggestion suggestion : getCompletionSuggestions(parse(input, source)).join().getList()) {
            texts.add(suggestion.getText());
        }
        return texts;
    }

    /** One usage line per executable path below the node, e.g. "debug <on>", skipping what the source cannot use. */
    public String[] getAllUsage(CommandNode<S> node, S source, boolean restricted) {
        List<String> result = new ArrayList<>();
        collectUsage(node, source, result, "", restricted);
        return result.toArray(new String[0]);
    }

    private void collectUsage(CommandNode<S> node, S source, List<String> result, String prefix, boolean restricted) {
        if (restricted && !node.canUse(source)) {
            return;
        }
        // The start node's own empty path is omitted and redirect markers are never written,
        // unlike Brigadier's usage list.
        if (node.getCommand() != null && !prefix.isEmpty()) {
            result.add(prefix);
        }
        for (CommandNode<S> child : node.getChildren()) {
            String usage = child.getUsageText();
            collectUsage(child, source, result, prefix.isEmpty() ? usage : prefix + ARGUMENT_SEPARATOR + usage, restricted);
        }
    }
}
