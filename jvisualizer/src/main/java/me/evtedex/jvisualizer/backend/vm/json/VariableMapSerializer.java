/*
 * Writes a map from variables to values as one JSON object keyed by variable name, where each
 * entry holds the variable itself and its value. References are shortened to {"reference": id}.
 * The map's iteration order sets the field order, so a LinkedHashMap keeps its insertion order.
 */
package me.evtedex.jvisualizer.backend.vm.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Map;

import me.evtedex.jvisualizer.backend.vm.structure.Variable;
import me.evtedex.jvisualizer.backend.vm.values.ReferenceValue;
import me.evtedex.jvisualizer.backend.vm.values.Value;

public class VariableMapSerializer extends JsonSerializer<Map<? extends Variable, Value>> {

    @Override
    public void serialize(Map<? extends Variable, Value> variableValueMap,
                          JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeStartObject();

        for (Map.Entry<? extends Variable, Value> entry : variableValueMap.entrySet()) {
            // Each entry comes out as "name": {"variable": ..., "value": ...}, keyed by the
            // variable's name.
            jsonGenerator.writeObjectFieldStart(entry.getKey().getName());

            jsonGenerator.writeObjectField("variable", entry.getKey());
            Value value = entry.getValue();
            if (value instanceof ReferenceValue referenceValue) {
                ReferenceValueSerializer referenceValueSerializer = new ReferenceValueSerializer();
                // Calling the serializer directly writes only a value. The field name must be
                // written first, because the generator rejects a nameless value inside an object.
                jsonGenerator.writeFieldName("value");
                referenceValueSerializer.serialize(referenceValue, jsonGenerator, serializerProvider);
            } else {
                jsonGenerator.writeObjectField("value", value);
            }

            jsonGenerator.writeEndObject();
        }

        jsonGenerator.writeEndObject();
    }

}
