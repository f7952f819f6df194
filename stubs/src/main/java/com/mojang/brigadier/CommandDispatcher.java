// Stand-in for Brigadier's CommandDispatcher (Brigadier is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** A command tree; a line is parsed word by word (words are separated by single spaces), literals before arguments. */
public class CommandDispatcher<S> {
    // Minecraft's English texts for Brigadier's built-in dispatcher errors.
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command. See below for error";
    private static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";

    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.input();
        if (parse.cursor() < input.length()) {
            if (parse.error() != null) throw parse.error();
            throw new CommandSyntaxException(parse.node() == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT, input, parse.cursor());
        }
        Command<S> command = parse.node().getCommand();
        if (command == null) throw new CommandSyntaxException(UNKNOWN_COMMAND, input, parse.cursor());
        return command.run(new CommandContext<>(parse.source(), parse.arguments()));
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, input, 0, new LinkedHashMap<>(), source);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, String input, int cursor, Map<String, Object> args, S source) {
        ParseResults<S> stop = new ParseResults<>(input, source, node, cursor, args, null);
        int start = node == root ? 0 : cursor + 1;
        if (start >= input.length() || node != root && input.charAt(cursor) != ' ') return stop;
        int end = input.indexOf(' ', start);
        if (end < 0) end = input.length();
        String word = input.substring(start, end);
        if (word.isEmpty()) return stop;
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        int errors = 0;
        for (CommandNode<S> child : node.getRelevantNodes(word)) {
            if (!child.canUse(source)) continue;
            Map<String, Object> childArgs = args;
            if (child.getType() != null) {
                try {
                    childArgs = new LinkedHashMap<>(args);
                    childArgs.put(child.getName(), child.getType().parse(word));
                } catch (CommandSyntaxException e) {
                    error = new CommandSyntaxException(e.getRawMessage(), input, start);
                    errors++;
                    continue;
                }
            }
            ParseResults<S> result = parseNodes(child, input, end, childArgs, source);
            if (result.cursor() == input.length()) return result;
            if (best == null || result.cursor() > best.cursor()) best = result;
        }
        if (best != null) return best;
        return errors == 1 ? new ParseResults<>(input, source, node, cursor, args, error) : stop;
    }

    /** Suggestions for the last (partial) word of the parsed line: matching literals and the arguments' suggestion providers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.input();
        int start = input.lastIndexOf(' ') + 1;
        ParseResults<S> at = start == 0
                ? new ParseResults<>(input, parse.source(), root, 0, Map.of(), null)
                : parseNodes(root, input.substring(0, start - 1), 0, new LinkedHashMap<>(), parse.source());
        List<Suggestion> found = new ArrayList<>();
        if (start > 0 && at.cursor() != start - 1) return CompletableFuture.completedFuture(new Suggestions(found));
        for (CommandNode<S> child : at.node().getChildren()) {
            if (!child.canUse(parse.source())) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            try {
                if (child.getType() == null) {
                    if (child.getName().startsWith(builder.getRemaining())) found.addAll(builder.suggest(child.getName()).build().getList());
                } else if (child.getCustomSuggestions() != null) {
                    CommandContext<S> context = new CommandContext<>(parse.source(), at.arguments());
                    found.addAll(child.getCustomSuggestions().getSuggestions(context, builder).join().getList());
                }
            } catch (CommandSyntaxException ignored) {
                // a provider that cannot suggest here adds nothing
            }
        }
        // This stub returns the suggestions in the order the children produced them, with
        // duplicates kept, unlike Brigadier, which merges them into one sorted list without
        // duplicates.
        return CompletableFuture.completedFuture(new Suggestions(found));
    }
}
