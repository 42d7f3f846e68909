/*
 * The factory is built with of() and then registerSubtype calls, which fill two matching maps:
 * label to class and class to label. Gson calls create for each requested type, and for the base
 * type this returns an adapter that works through per-subtype delegates. Writing maps the value's
 * class to its label and its delegate, then writes the delegate's JSON object again with the label
 * first. Reading parses the whole object, reads its label and hands the tree to that label's
 * delegate. Every registration must happen before Gson first asks for the base type, because
 * create copies the maps at that moment.
 */
package com.ralvimex.messenger.chatmodule.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets Gson store values declared as a base type (here RtmMessage) and read them back as the
 * concrete class they were. Each registered subtype has a label; writing puts the label in the
 * type field ahead of the subtype's own fields, and reading picks the subtype by that label.
 * Only values declared as the base type itself go through here, and only registered classes
 * (exactly, not their subclasses) can be written.
 */
public class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final Class<T> baseType;
    private final String typeFieldName;
    private final Map<String, Class<?>> subtypeByLabel = new LinkedHashMap<>();
    private final Map<Class<?>, String> labelBySubtype = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(Class<T> baseType, String typeFieldName) {
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        // Both maps are checked so that labels and classes stay one to one: the same class under
        // two labels, or two classes under one label, throws.
        if (subtypeByLabel.containsKey(label) || labelBySubtype.containsKey(type)) {
            throw new IllegalArgumentException("type and label must be unique: " + type + ", " + label);
        }
        subtypeByLabel.put(label, type);
        labelBySubtype.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // Returning null makes Gson try its next factory, so fields declared as a subtype use that
        // subtype's ordinary adapter.
        if (type.getRawType() != baseType) {
            return null;
        }
        // One delegate per subtype, skipping this factory so the subtype's own adapter is used.
        final Map<String, TypeAdapter<?>> adapterByLabel = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> adapterBySubtype = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : subtypeByLabel.entrySet()) {
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            adapterByLabel.put(entry.getKey(), delegate);
            adapterBySubtype.put(entry.getValue(), delegate);
        }

        // The whole object is read as a tree before its label is looked at, because the type field
        // need not come first in the input.
        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);

        // The nullSafe wrapper writes JSON null for a null value and reads null back without
        // reaching this adapter, so value is never null here.
        return new TypeAdapter<R>() {
            @Override
            public void write(JsonWriter out, R value) throws IOException {
                Class<?> srcType = value.getClass();
                String label = labelBySubtype.get(srcType);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) adapterBySubtype.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + srcType.getName()
                            + "; was it registered as a subtype?");
                }
                // getAsJsonObject throws if the delegate produces something other than an object.
                JsonObject fields = delegate.toJsonTree(value).getAsJsonObject();
                JsonObject labelled = new JsonObject();
                // The label goes in first. With the type field named "type" and the label "text",
                // the output is {"type":"text", followed by the subtype's own fields}.
                labelled.add(typeFieldName, new JsonPrimitive(label));
                for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                    // A subtype field with the same name would overwrite the label, so such a
                    // class is rejected.
                    if (field.getKey().equals(typeFieldName)) {
                        throw new JsonParseException("cannot serialize " + srcType.getName()
                                + ": it has its own field named " + typeFieldName);
                    }
                    labelled.add(field.getKey(), field.getValue());
                }
                jsonElementAdapter.write(out, labelled);
            }

            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement element = jsonElementAdapter.read(in);
                // getAsJsonObject throws when the input is not a JSON object, for example an
                // array.
                JsonElement labelElement = element.getAsJsonObject().get(typeFieldName);
                if (labelElement == null) {
                    throw new JsonParseException("cannot deserialize " + baseType
                            + ": it has no field named " + typeFieldName);
                }
                String label = labelElement.getAsString();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) adapterByLabel.get(label);
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + baseType + " subtype named "
                            + label + "; was it registered?");
                }
                // The delegate reads the same tree, type field included.
                return delegate.fromJsonTree(element);
            }
        }.nullSafe();
    }
}
