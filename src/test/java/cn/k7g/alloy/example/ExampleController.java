/*
 * Example endpoints the tests drive. /query and /owner take an encoded Query parameter, decoded by
 * the default handler or by otherHandler. /form takes a JSON body whose marked properties arrive
 * encoded and are then validated. The nested classes define what Jackson writes back. Validation
 * errors and AlloyMessageException both end as a 400 response whose body is the exception message.
 */
package cn.k7g.alloy.example;

import cn.k7g.alloy.annotation.AlloyContent;
import cn.k7g.alloy.annotation.CodeLabelEnum;
import cn.k7g.alloy.annotation.ExpandFlag;
import cn.k7g.alloy.annotation.Label;
import cn.k7g.alloy.annotation.TimeExtra;
import cn.k7g.alloy.exception.AlloyMessageException;
import cn.k7g.alloy.utils.AlloyUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

    @GetMapping("/query")
    public Item query(@AlloyContent Query query) {
        Item item = new Item();
        // Copies the decoded values; Item encodes id again on output.
        item.id = query.id;
        item.name = query.name;
        return item;
    }

    @GetMapping("/owner")
    public Query owner(@AlloyContent("otherHandler") Query query) {
        return query;
    }

    @PostMapping("/form")
    public Form form(@Valid @RequestBody Form form, BindingResult result) {
        if (result.hasErrors()) {
            // Joins all field errors, using labels where set, into one message.
            throw new AlloyMessageException(AlloyUtils.getErrorToString(result));
        }
        return form;
    }

    @ExceptionHandler(AlloyMessageException.class)
    public ResponseEntity<String> onMessage(AlloyMessageException e) {
        // The exception message becomes the whole response body, which the tests compare as plain
        // text.
        return ResponseEntity.badRequest().body(e.getMessage());
    }

    public enum Status {
        ON(1, "开启"), OFF(0, "关闭");

        /**
         * Private and without accessors; only CodeLabelEnumSerializer's reflection reads code and
         * label.
         */
        private final int code;
        private final String label;

        Status(int code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    public static class Query {
        public Long id;
        public String name;
    }

    public static class Item {
        /**
         * Output as an encoded string rather than a number.
         */
        @AlloyContent
        public Long id;
        public String name;
        @CodeLabelEnum
        public Status status = Status.ON;
        @ExpandFlag
        public Status flag = Status.OFF;
        @TimeExtra(pattern = "yyyy/MM/dd HH:mm")
        public Date time = new Date(1700000000000L);
        /**
         * No Alloy annotation, so Boot's default date format applies.
         */
        public Date created = new Date(1700000000000L);
        @JsonIgnore
        public String secret = "secret";
    }

    public static class Form {
        @AlloyContent
        public Long id;
        /**
         * Names the handler bean otherHandler instead of the default.
         */
        @AlloyContent("otherHandler")
        private Query owner;
        @NotBlank
        @Label("名称")
        private String name;
        @NotNull
        @Label(value = "备注", enhanceVerifyMessage = false)
        private String note;
        /**
         * Cascades validation into each Line, giving indexed errors such as lines[1].count.
         */
        @Valid
        private List<Line> lines;

        public Query getOwner() {
            return owner;
        }

        public void setOwner(Query owner) {
            this.owner = owner;
        }

        public String getName() {
            return name;
        }

        public String getNote() {
            return note;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        @Min(1)
        @Label("数量")
        private Integer count;

        public Integer getCount() {
            return count;
        }
    }
}
